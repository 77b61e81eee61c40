/*
 * Tests FairBid's start, how network starts are reported, crash reporting, and the interstitial
 * and rewarded flows, against a local config server and a local event server. setUp only points
 * the SDK at the servers and builds an activity. The start helper configures an app with auto
 * requesting off, installs a listener that logs start and network callbacks, and waits until the
 * start succeeds or fails. Tests then request and show placements with listeners that append "kind
 * placement" strings to the shared events list, and poll with await. Two tests start FairBid
 * directly, without the helper, to check that placements are requested again without an explicit
 * call.
 */
package com.fyber.fairbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.FairBidListener;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.ServiceLocator;

import com.fyber.offerwall.EventType;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class FairBidTest {

	/**
	 * Only UnityAds is configured as a network. Placement 1 lists AdColony at 3.0 ahead of
	 * UnityAds at 1.5, and the interstitial test expects the UnityAds entry to fill with a net
	 * payout of 1.5. Placement 2 is a rewarded UnityAds unit. Placement 3 has an empty waterfall,
	 * so it never fills.
	 */
	private static final String CONFIG = "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"}],"
			+ "\"placements\":["
			+ "{\"id\":1,\"name\":\"Inter\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"waterfall\":["
			+ "{\"network\":\"AdColony\",\"instance_id\":\"z1\",\"pricing_value\":3.0},"
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"video\",\"pricing_value\":1.5}]}]},"
			+ "{\"id\":2,\"name\":\"Reward\",\"ad_type\":\"rewarded\",\"ad_units\":[{\"id\":21,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"rewardedVideo\",\"pricing_value\":2.0}]}]},"
			+ "{\"id\":3,\"name\":\"Empty\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":31,\"waterfall\":[]}]}]}";

	/**
	 * Callbacks may run on background threads, so both lists are copy-on-write; impressions holds
	 * each interstitial show's ImpressionData in order.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<ImpressionData> impressions = new CopyOnWriteArrayList<>();
	private FairBidConfigServer server;
	private ExchangeServer exchange;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new FairBidConfigServer();
		server.putConfig("app-1", CONFIG);
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, server.configUrl());
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		exchange.stop();
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
	}

	/**
	 * Polls up to 500 times, advancing the paused main looper by 10 ms and sleeping 10 ms each
	 * time, so it gives up after about 5 s; the final idle runs tasks already due before the last
	 * check.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain; events " + events, condition.getAsBoolean());
	}

	private void start(String appId) throws InterruptedException {
		// Turns auto requesting off; the tests that need it start FairBid directly instead of
		// through this helper.
		FairBid.configureForAppId(appId).disableAutoRequesting()
				.withFairBidListener(new FairBidListener() {
					@Override
					public void mediationStarted() {
						events.add("started");
					}

					@Override
					public void mediationFailedToStart(String errorMessage, int errorCode) {
						events.add("failed");
					}

					@Override
					public void onNetworkStarted(MediatedNetwork network) {
						events.add("network " + network.getName());
					}

					@Override
					public void onNetworkFailedToStart(MediatedNetwork network, String errorMessage) {
						events.add("network failed " + network.getName());
					}
				})
				.start(activity);
		// Returns on either outcome so that a failing start can be asserted; callers that need a
		// network started wait for it separately.
		await(() -> events.contains("started") || events.contains("failed"));
	}

	private InterstitialListener interstitialListener() {
		return new InterstitialListener() {
			@Override
			public void onShow(String placementId, ImpressionData impressionData) {
				events.add("show " + placementId);
				impressions.add(impressionData);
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
		};
	}

	@Test
	public void startFetchesTheConfigAndStartsItsNetworks() throws Exception {
		start("app-1");
		await(() -> events.contains("network Unity Ads"));
		assertTrue(events.contains("started"));
		assertTrue(FairBid.isStarted());
	}

	@Test
	public void eachNetworksStartIsToldToTheAppAndReported() throws Exception {
		// Acme has no adapter, so it fails with "Adapter not found". UnityAds and fyber each
		// produce a success event, which is why two are awaited.
		server.putConfig("app-2", "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"},{\"name\":\"Acme\"},"
				+ "{\"name\":\"fyber\"}],\"placements\":[]}");
		start("app-2");
		await(() -> events.contains("network Unity Ads") && events.contains("network failed Acme"));
		await(() -> exchange.events().stream().filter(event -> event.optInt("event_id") == EventType.ADAPTER_START_SUCCESS.code).count() == 2
				&& exchange.events().stream().anyMatch(event -> event.optInt("event_id") == EventType.ADAPTER_START_FAILURE.code));

		JSONObject notFound = exchange.events().stream().filter(event -> event.optInt("event_id") == EventType.ADAPTER_START_FAILURE.code).findFirst().get();
		assertEquals("Acme", notFound.getJSONObject("network_info").getString("network_name"));
		assertEquals("Adapter not found", notFound.getJSONObject("params").getString("error_message"));
		// The exchange's own network is reported, but not told to the app.
		assertEquals(Set.of("network Unity Ads", "network failed Acme", "started"), new HashSet<>(events));
	}

	@Test
	public void aCrashWithFairBidStartedIsReportedWithItsModule() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The start installs a fresh handler (an earlier test's may have reported its one crash already)
		// over this one, which each crash reaches after it.
		List<Throwable> passedOn = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Installed before start, so it sits under the SDK's handler and catches each crash once
		// that handler passes it on.
		Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> passedOn.add(exception));
		try {
			start("app-1");
			// Each crash is thrown on its own thread, and join makes sure it has been handled
			// before the next one; both must reach the handler above, but only one
			// UNCAUGHT_EXCEPTION event is awaited.
			for (int i = 0; i < 2; i++) {
				Thread crashing = new Thread(() -> {
					throw new IllegalStateException("boom");
				});
				crashing.start();
				crashing.join();
			}
			assertEquals(2, passedOn.size());
			await(() -> exchange.events().stream().anyMatch(event -> event.optInt("event_id") == EventType.UNCAUGHT_EXCEPTION.code));

			JSONObject crash = exchange.events().stream().filter(event -> event.optInt("event_id") == EventType.UNCAUGHT_EXCEPTION.code).findFirst().get();
			// The report carries the exception class, the module and the app id given to start.
			assertEquals(IllegalStateException.class.getName(), crash.getJSONObject("params").getString("exception_name"));
			assertEquals("FairBid", crash.getJSONObject("params").getString("module"));
			assertEquals("app-1", crash.getJSONObject("params").getString("app_id"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void startWithAnUnknownAppIdFails() throws Exception {
		// app-unknown has no config on the server, so the only callback is the failure, and no
		// network callback comes.
		start("app-unknown");
		assertEquals(List.of("failed"), events);
		assertFalse(FairBid.isStarted());
	}

	@Test
	public void interstitialFetchesThroughTheWaterfallAndShows() throws Exception {
		start("app-1");
		Interstitial.setInterstitialListener(interstitialListener());
		Interstitial.request("1");
		await(() -> events.contains("available 1"));
		assertTrue(Interstitial.isAvailable("1"));
		// AdColony is listed first at a higher price, yet the fill comes from Unity Ads.
		assertEquals("Unity Ads", Interstitial.getImpressionData("1").getDemandSource());

		Interstitial.show("1", activity);
		await(() -> events.contains("hide 1"));
		// The comparison starts at the request so that start callbacks logged earlier are ignored;
		// the click falls between show and hide.
		assertEquals(List.of("request 1", "available 1", "show 1", "click 1", "hide 1"),
				events.subList(events.indexOf("request 1"), events.size()));
		assertEquals(1.5, impressions.get(0).getNetPayout(), 0.0);
		assertEquals("Unity Ads", impressions.get(0).getRenderingSdk());
		assertEquals("video", impressions.get(0).getNetworkInstanceId());
		assertFalse(Interstitial.isAvailable("1"));

		// Placement 3 has no waterfall: the request ends in onUnavailable, and showing it anyway
		// ends in onShowFailure.
		Interstitial.request("3");
		await(() -> events.contains("unavailable 3"));
		Interstitial.show("3", activity);
		await(() -> events.contains("show failure 3"));
	}

	@Test
	public void aDisplayedAdIsStoredAsksTheMediateEndpointAndIsRequestedAgainWhenAutoRequesting() throws Exception {
		// Started without the helper, so auto requesting stays on. No listener is set, so the test
		// watches isAvailable and the config server instead.
		FairBid.configureForAppId("app-1").start(activity);
		await(FairBid::isStarted);
		Interstitial.request("1");
		await(() -> Interstitial.isAvailable("1"));
		Interstitial.show("1", activity);
		assertFalse(Interstitial.isAvailable("1"));
		// After the show the placement fills again without a new request call, and the config
		// server has seen a second request.
		await(() -> Interstitial.isAvailable("1") && server.configRequests() == 2);
		// The shown impression is stored exactly once in past_impressions for placement 1;
		// try-with-resources closes the cursor.
		try (Cursor rows = ServiceLocator.INSTANCE.getMediationManager().getImpressionsStore().getDatabaseHelper().getReadableDatabase()
				.rawQuery("SELECT network_id FROM past_impressions WHERE placement_id = ?", new String[]{"1"})) {
			assertEquals(1, rows.getCount());
		}
	}

	@Test
	public void anAutoRequestingPlacementWithoutFillIsRequestedAgain() throws Exception {
		FairBid.configureForAppId("app-1").start(activity);
		await(FairBid::isStarted);
		Interstitial.setInterstitialListener(interstitialListener());
		// Placement 3 never fills, so with auto requesting on, the unfilled request is followed by
		// a new one.
		Interstitial.request("3");
		// The first retry comes 2 s after the request without fill.
		await(() -> events.stream().filter("request 3"::equals).count() == 2);
		// Only the first three events are compared, since later retries may already be logged.
		assertEquals(List.of("request 3", "unavailable 3", "request 3"), events.subList(0, 3));
		// No retry of this SDK instance may reach the next test's listener.
		ServiceLocator.INSTANCE.getMediationManager().getAutoRequestController().getRetryStates().values().forEach(task -> task.setStopped(true));
	}

	@Test
	public void rewardedShowsAndReportsTheCompletion() throws Exception {
		start("app-1");
		// Same logging as the interstitial listener, plus onCompletion with the userRewarded flag.
		Rewarded.setRewardedListener(new RewardedListener() {
			@Override
			public void onCompletion(String placementId, boolean userRewarded) {
				events.add("completion " + placementId + " " + userRewarded);
			}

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
		});
		Rewarded.request("2");
		await(() -> events.contains("available 2"));
		Rewarded.show("2", activity);
		// Hide and a rewarded completion must both arrive; their order is not checked.
		await(() -> events.contains("hide 2") && events.contains("completion 2 true"));
		assertTrue(events.containsAll(List.of("show 2", "click 2")));
	}
}
