/*
 * Runs the same two tests once for each network in the parameter table. The first test starts the
 * whole SDK against a local config server that lists only that network. It then requests and shows
 * placement "1" (interstitial) and "2" (rewarded) and checks the events recorded by the app's
 * listeners. The second test builds the adapter directly by reflection, starts it with the
 * flattened settings, and checks the failure type for an empty instance id. Each listener callback
 * appends a string to the shared `events` list, and the tests wait on that list through `await`.
 */
package com.fyber.fairbid.sdk.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.FairBidListener;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.admob.AdMobAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.amazon.AmazonAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.applovin.AppLovinAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.chartboost.ChartboostAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.gam.GAMAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.ironsource.IronSourceAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.meta.MetaAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.mintegral.MintegralAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.mytarget.MyTargetAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.ogury.OguryAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.pangle.PangleAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.verve.VerveAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.vungle.VungleAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fairbidserver.FairBidConfigServer;

/**
 * Each network's adapter through the SDK: it starts with its config settings, fetches an
 * interstitial and a rewarded instance and shows them through the network's SDK, whose display
 * events reach the app's listeners; a failed fetch gives the SDK's failure reason.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworkAdaptersTest {

	/**
	 * Each row holds the network name, adapter class, settings JSON, interstitial instance id,
	 * rewarded instance id, and the failure expected for an empty instance id. The name pattern
	 * labels each run with the network.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> networks() {
		return Arrays.asList(new Object[][]{
				{"Chartboost", ChartboostAdapter.class, "{\"app_id\":\"cb-app\",\"app_signature\":\"cb-sig\"}", "Default", "Rewarded", RequestFailure.NO_FILL},
				{"IronSource", IronSourceAdapter.class, "{\"app_key\":\"is-key\"}", "0", "1", RequestFailure.NO_FILL},
				{"AppLovin", AppLovinAdapter.class, "{\"sdk_key\":\"al-key\"}", "inter-zone", "reward-zone", RequestFailure.NO_FILL},
				{"Vungle", VungleAdapter.class, "{\"app_id\":\"vungle-app\"}", "INTER-1", "REWARD-1", RequestFailure.NO_FILL},
				{"Pangle", PangleAdapter.class, "{\"app_id\":\"pangle-app\"}", "980001", "980002", RequestFailure.NO_FILL},
				{"Meta", MetaAdapter.class, "{}", "meta-inter", "meta-reward", RequestFailure.NO_FILL},
				{"myTarget", MyTargetAdapter.class, "{}", "1001", "1002", RequestFailure.NO_FILL},
				{"Ogury", OguryAdapter.class, "{\"asset_key\":\"OGY-1\"}", "ogury-inter", "ogury-optin", RequestFailure.NO_FILL},
				{"Mintegral", MintegralAdapter.class, "{\"app_id\":\"mb-app\",\"app_key\":\"mb-key\"}", "mb-inter", "mb-reward", RequestFailure.NO_FILL},
				{"Verve", VerveAdapter.class, "{\"app_token\":\"verve-token\"}", "4", "5", RequestFailure.NO_FILL},
				{"AdMob", AdMobAdapter.class, "{}", "ca-app-pub-1/inter", "ca-app-pub-1/reward", RequestFailure.NO_FILL},
				{"GAM", GAMAdapter.class, "{}", "/6499/inter", "/6499/reward", RequestFailure.NO_FILL},
				{"Amazon", AmazonAdapter.class, "{\"app_key\":\"aps-key\",\"price_points\":{\"p1\":1.5,\"p2\":2.0}}", "slot-p1", "slot-p2", RequestFailure.NO_FILL},
		});
	}

	private final String network;
	private final Class<? extends NetworkAdapter> adapterClass;
	private final String settings;
	private final String interstitialId;
	private final String rewardedId;
	private final RequestFailure emptyInstanceFailure;
	/**
	 * A copy-on-write list, so the test thread can scan the events while listener callbacks append
	 * to it.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * A new config server is made in `setUp` for each run and stopped in `tearDown`.
	 */
	private FairBidConfigServer server;
	private Activity activity;

	public NetworkAdaptersTest(String network, Class<? extends NetworkAdapter> adapterClass, String settings,
			String interstitialId, String rewardedId, RequestFailure emptyInstanceFailure) {
		this.network = network;
		this.adapterClass = adapterClass;
		this.settings = settings;
		this.interstitialId = interstitialId;
		this.rewardedId = rewardedId;
		this.emptyInstanceFailure = emptyInstanceFailure;
	}

	@Before
	public void setUp() throws Exception {
		// Adds the network name to that row's settings. For Vungle this gives an object with
		// `app_id` "vungle-app" and `name` "Vungle", which becomes the only entry in `networks`.
		JSONObject networkJson = new JSONObject(settings).put("name", network);
		// Builds two placements. Placement 1 is an interstitial whose ad unit 11 has a single
		// waterfall entry at pricing 1.5. Placement 2 is a rewarded ad whose unit 21 has a single
		// entry at 2.0. Both entries point at this network's instance ids.
		String config = "{\"networks\":[" + networkJson + "],\"placements\":["
				+ "{\"id\":1,\"name\":\"Inter\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"waterfall\":["
				+ "{\"network\":\"" + network + "\",\"instance_id\":\"" + interstitialId + "\",\"pricing_value\":1.5}]}]},"
				+ "{\"id\":2,\"name\":\"Reward\",\"ad_type\":\"rewarded\",\"ad_units\":[{\"id\":21,\"waterfall\":["
				+ "{\"network\":\"" + network + "\",\"instance_id\":\"" + rewardedId + "\",\"pricing_value\":2.0}]}]}]}";
		server = new FairBidConfigServer();
		// The config is stored under app id "app-" plus the network name, for example
		// "app-Vungle", and the SDK is later started with that same id.
		server.putConfig("app-" + network, config);
		// This system property carries the local server's URL to the SDK, so the config above is
		// the one it loads.
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, server.configUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps one run's server URL out of the next run.
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
	}

	/**
	 * Polls up to 500 rounds of 10 ms simulated looper time and a 10 ms real sleep. It then idles
	 * the looper once more so tasks posted by the last step run before the final check. On failure
	 * the message lists the recorded events.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain; events " + events, condition.getAsBoolean());
	}

	@Test
	public void startsFetchesAndShowsItsInterstitialAndRewarded() throws Exception {
		// Auto-requesting is disabled, so the explicit request calls below are what start each
		// fetch. The test waits for `onNetworkStarted` from `StartListener` before going on.
		FairBid.configureForAppId("app-" + network).disableAutoRequesting().withFairBidListener(new StartListener()).start(activity);
		await(() -> events.contains("network started"));
		Listener listener = new Listener();
		// The listeners are set before any request, so the availability callbacks are recorded.
		Interstitial.setInterstitialListener(listener);
		Rewarded.setRewardedListener(listener);

		// "1" and "2" are the placement ids from the generated config, for the interstitial and
		// the rewarded placement.
		Interstitial.request("1");
		await(() -> events.contains("available 1"));
		// The impression data names its demand source by the network's marketing name, found here
		// from the configured network name.
		assertEquals(com.fyber.fairbid.mediation.Network.fromName(network).getMarketingName(), Interstitial.getImpressionData("1").getDemandSource());
		Interstitial.show("1", activity);
		await(() -> events.contains("hide 1"));
		// By the time the ad is hidden, both its show and its click must have been recorded.
		assertTrue(events.toString(), events.containsAll(List.of("show 1", "click 1")));

		Rewarded.request("2");
		await(() -> events.contains("available 2"));
		Rewarded.show("2", activity);
		await(() -> events.contains("hide 2"));
		// "completion 2 true" is the string `onCompletion` records when the rewarded ad reports
		// the user as rewarded.
		assertTrue(events.toString(), events.containsAll(List.of("show 2", "completion 2 true")));
	}

	@Test
	public void aFailedFetchGivesTheFailureReason() throws Exception {
		ActivityProvider activityProvider = ServiceLocator.INSTANCE.getContextReference();
		ServiceLocator.INSTANCE.getContextReference().setActivity(activity);
		// Every adapter class tested here has to offer a public constructor taking a `Context` and
		// an `ActivityProvider`.
		NetworkAdapter adapter = adapterClass.getConstructor(Context.class, ActivityProvider.class).newInstance(activity.getApplicationContext(), activityProvider);
		Map<String, String> config = new HashMap<>();
		JSONObject json = new JSONObject(settings);
		// Copies each top-level setting into a string map through `getString`, because `start`
		// takes string values.
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			config.put(key, json.getString(key));
		}
		adapter.start(config);
		await(() -> adapter.getAdapterStarted().isDone());
		// An empty instance id gives the adapter nothing to load. Its failure type must equal the
		// row's expected value, which is NO_FILL in every row.
		FetchOptions options = FetchOptions.builder(network, Constants.AdType.INTERSTITIAL, null).setNetworkInstanceId("").build();
		com.fyber.fairbid.common.concurrency.SettableFuture<FetchResult> result = adapter.fetch(options).getResultFuture();
		await(result::isDone);
		assertEquals(emptyInstanceFailure, result.get(0, TimeUnit.SECONDS).getFetchFailure().getErrorType());
	}

	/**
	 * Records SDK start outcomes in `events`. Only "network started" is waited on; the failure
	 * strings appear in `await`'s failure message.
	 */
	private class StartListener implements FairBidListener {
		@Override
		public void mediationStarted() {
		}

		@Override
		public void mediationFailedToStart(String errorMessage, int errorCode) {
			events.add("failed");
		}

		@Override
		public void onNetworkStarted(MediatedNetwork network) {
			events.add("network started");
		}

		@Override
		public void onNetworkFailedToStart(MediatedNetwork network, String errorMessage) {
			events.add("network failed " + errorMessage);
		}
	}

	/**
	 * Serves both the interstitial and the rewarded listener. Each callback adds its event name
	 * and the placement id, for example `onHide("1")` adds "hide 1", and the tests match those
	 * strings.
	 */
	private class Listener implements InterstitialListener, RewardedListener {
		@Override
		public void onShow(String placementId, ImpressionData impressionData) {
			events.add("show " + placementId);
		}

		@Override
		public void onClick(String placementId) {
			events.add("click " + placementId);
		}

		@Override
		public void onHide(String placementId) {
			events.add("hide " + placementId);
		}

		@Override
		public void onShowFailure(String placementId, ImpressionData impressionData) {
			events.add("show failure " + placementId);
		}

		@Override
		public void onAvailable(String placementId) {
			events.add("available " + placementId);
		}

		@Override
		public void onUnavailable(String placementId) {
			events.add("unavailable " + placementId);
		}

		@Override
		public void onRequestStart(String placementId) {
			events.add("request " + placementId);
		}

		@Override
		public void onCompletion(String placementId, boolean userRewarded) {
			events.add("completion " + placementId + " " + userRewarded);
		}
	}
}
