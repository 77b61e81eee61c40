/*
 * Builds an SDK config from optional JSON and an optional fallback config. The interstitial,
 * rewarded and banner sections found in the JSON are stored in the value store, then each is read
 * back and turned into an AdTypeConfig paired with the matching section of the fallback, if there
 * is one. The factory returns an empty config when the constructor throws JSONException.
 */
package com.fyber.offerwall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfig extends ValueStore {

	public final AdTypeConfig interstitial;
	public final AdTypeConfig rewarded;
	public final AdTypeConfig banner;

	public SdkConfig(@Nullable JSONObject config, @Nullable SdkConfig defaultValue) throws JSONException {
		// Set before any put or get, so the provider is in place for the reads below.
		if(defaultValue != null) {
			setDefaultValueProvider(defaultValue);
		}
		if(config != null) {
			// getJSONObject throws JSONException when the key holds something other than an
			// object; the exception leaves the constructor and is caught by the factory.
			if(config.has("interstitial")) {
				put$fairbid_sdk_release("interstitial",
						config.getJSONObject("interstitial"));
			}
			if(config.has("rewarded")) {
				put$fairbid_sdk_release("rewarded",
						config.getJSONObject("rewarded"));
			}
			if(config.has("banner")) {
				put$fairbid_sdk_release("banner",
						config.getJSONObject("banner"));
			}
		}

		// A null fallback config gives each AdTypeConfig a null default rather than failing.
		interstitial =
				AdTypeConfig.Factory.create((JSONObject) get$fairbid_sdk_release("interstitial"), defaultValue != null ? defaultValue.interstitial : null);
		rewarded =
				AdTypeConfig.Factory.create((JSONObject) get$fairbid_sdk_release("rewarded"), defaultValue != null ? defaultValue.rewarded : null);
		banner =
				AdTypeConfig.Factory.create((JSONObject) get$fairbid_sdk_release("banner"), defaultValue != null ? defaultValue.banner : null);
	}

	public static final class SdkConfigFactory {

		public static SdkConfig create(@Nullable final JSONObject config,
									   @Nullable final SdkConfig defaultSdkConfig) {
			try {
				return new SdkConfig(config, defaultSdkConfig);
			} catch (final JSONException e) {
				// A present value that is not a JSON object falls back to an empty config
				return new SdkConfig(null, null);
			}
		}
	}
}
