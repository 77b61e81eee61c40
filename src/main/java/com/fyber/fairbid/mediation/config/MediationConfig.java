/*
 * Parses the config server's JSON into network settings, exchange data, SDK settings per ad type
 * and placements keyed by id, all within the constructor; the getters return the maps built there,
 * not copies. Each placement gets one AdUnit, built from its first ad unit, whose waterfall
 * entries become NetworkModels numbered from 1 in array order. A missing top-level array or object
 * leaves its map empty, but a missing required key inside an entry throws JSONException, so no
 * config is built at all.
 */
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.Placement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ad.mediation.AdUnit;
import com.fyber.offerwall.DefaultValues;
import com.fyber.offerwall.FallbackMode;

/**
 * The app's mediation config from the config server: each network's settings and the placements
 * with their waterfalls.
 */
public class MediationConfig {

	private final boolean testSuitePopupEnabled;
	/**
	 * Keyed by each network's "name". A later entry with the same name replaces the earlier one's
	 * settings, and the LinkedHashMap keeps the config's order.
	 */
	private final Map<String, Map<String, String>> networks = new LinkedHashMap<>();
	/**
	 * Keyed by placement id. A duplicate id replaces the earlier placement but keeps its first
	 * position in iteration order.
	 */
	private final Map<Integer, Placement> placements = new LinkedHashMap<>();
	private final Map<String, Object> exchangeData = new HashMap<>();
	private final SdkConfiguration sdkConfiguration;

	public MediationConfig(JSONObject json) throws JSONException {
		sdkConfiguration = new SdkConfiguration(json.optJSONObject("sdk_configuration"));
		JSONArray networkList = json.optJSONArray("networks");
		for (int i = 0; networkList != null && i < networkList.length(); i++) {
			JSONObject network = networkList.getJSONObject(i);
			Map<String, String> settings = new HashMap<>();
			for (Iterator<String> keys = network.keys(); keys.hasNext(); ) {
				String key = keys.next();
				settings.put(key, network.getString(key));
			}
			// The "name" key was also copied into the settings map above.
			networks.put(network.getString("name"), settings);
		}
		JSONObject exchange = json.optJSONObject("exchange_data");
		// With no exchange_data the empty iterator is used, so exchange is read only when it is
		// not null.
		for (Iterator<String> keys = exchange != null ? exchange.keys() : java.util.Collections.emptyIterator(); keys.hasNext(); ) {
			String key = keys.next();
			exchangeData.put(key, exchange.get(key));
		}
		JSONArray placementList = json.optJSONArray("placements");
		for (int i = 0; placementList != null && i < placementList.length(); i++) {
			JSONObject placement = placementList.getJSONObject(i);
			// The value is upper-cased in the root locale to match the enum constant, e.g.
			// "rewarded" becomes REWARDED. An unknown value throws IllegalArgumentException, not
			// JSONException.
			Constants.AdType adType = Constants.AdType.valueOf(placement.getString("ad_type").toUpperCase(Locale.ROOT));
			// Only the first ad unit is read; an empty ad_units array throws JSONException.
			JSONObject adUnit = placement.getJSONArray("ad_units").getJSONObject(0);
			JSONArray waterfall = adUnit.optJSONArray("waterfall");
			List<NetworkModel> models = new ArrayList<>();
			for (int j = 0; waterfall != null && j < waterfall.length(); j++) {
				JSONObject instance = waterfall.getJSONObject(j);
				// Every model built here has instance type 0 and min and max prices of 0.0, so
				// isProgrammatic is false for all of them. A missing network_id gives -1 and a
				// missing pricing_value gives 0.0.
				NetworkModel model = new NetworkModel(instance.getString("network"), instance.optInt("network_id", -1), adType, 0,
						adUnit.getInt("id"), instance.getString("instance_id"), new ArrayList<>(), new HashMap<>(), 0.0,
						instance.optDouble("pricing_value", 0.0), 0.0, 0.0, DefaultValues.fromJson(instance),
						adUnit.optInt("variant_id", 0));
				// Positions start at 1: the third entry (j = 2) gets position 3.
				model.setWaterfallPosition(j + 1);
				models.add(model);
			}
			// A missing auto_request gives null rather than false, so Capping can tell "not set"
			// apart from "off".
			Boolean autoRequest = adUnit.has("auto_request") ? adUnit.getBoolean("auto_request") : null;
			// A missing fallback_mode gives "waterfall", upper-cased to WATERFALL, and a missing
			// refresh_interval gives 0.
			AdUnit unit = new AdUnit(adUnit.getInt("id"), models,
					FallbackMode.valueOf(adUnit.optString("fallback_mode", "waterfall").toUpperCase(Locale.ROOT)), new AdUnit.Capping(autoRequest),
					adUnit.optInt("refresh_interval", 0));
			unit.setSettings(new com.fyber.offerwall.AdUnitSettings(adUnit.optJSONObject("settings")));
			unit.setTrackFirstRequest(adUnit.optBoolean("track_first_request", false));
			// A programmatic ad unit runs the exchange's auction.
			if (adUnit.optBoolean("auction", false)) {
				// Only an ad unit whose "auction" flag is true gets the exchange URL as its
				// auction request data.
				unit.setAuctionRequestData(com.fyber.fairbid.internal.ServiceLocator.INSTANCE.exchangeUrl());
			}
			int id = placement.getInt("id");
			// When a placement omits them, mediation_fallback defaults to true and
			// exchange_fallback to false.
			placements.put(id, new Placement(id, placement.getString("name"), adType, unit,
					placement.optBoolean("mediation_fallback", true), placement.optBoolean("exchange_fallback", false)));
			placements.get(id).setMrec(placement.optBoolean("mrec", false));
		}
		// This is read only after every placement has parsed, so any earlier throw leaves no
		// config object.
		testSuitePopupEnabled = json.optBoolean("test_suite_popup", false);
	}

	/** What the config gives the exchange's auctions to pass on. */
	public Map<String, Object> getExchangeData() {
		return exchangeData;
	}

	/** Whether the app may offer the test suite in a popup when its integration has issues. */
	public boolean isTestSuitePopupEnabled() {
		return testSuitePopupEnabled;
	}

	/** Network name to its settings (app id and the like). */
	public Map<String, Map<String, String>> getNetworks() {
		return networks;
	}

	public Map<Integer, Placement> getPlacements() {
		return placements;
	}

	public SdkConfiguration getSdkConfiguration() {
		return sdkConfiguration;
	}

	/** The SDK's settings per ad type (config object sdk_configuration: rewarded, interstitial; e.g. display_timeout). */
	public static class SdkConfiguration {
		private final com.fyber.offerwall.ValueStore rewarded;
		private final com.fyber.offerwall.ValueStore interstitial;

		/**
		 * A null json, or a missing "rewarded" or "interstitial" object, gives AdUnitSettings
		 * built from null.
		 */
		SdkConfiguration(JSONObject json) {
			rewarded = new com.fyber.offerwall.AdUnitSettings(json == null ? null : json.optJSONObject("rewarded"));
			interstitial = new com.fyber.offerwall.AdUnitSettings(json == null ? null : json.optJSONObject("interstitial"));
		}

		public com.fyber.offerwall.ValueStore getRewarded() {
			return rewarded;
		}

		public com.fyber.offerwall.ValueStore getInterstitial() {
			return interstitial;
		}
	}
}
