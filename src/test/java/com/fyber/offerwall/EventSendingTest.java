/*
 * Robolectric tests that start the SDK against a local config server and a local event server,
 * drive an interstitial through request and show, and check the JSON events the event server has
 * collected. setUp stores the config for app-1 and passes both server URLs to the SDK through
 * system properties; tearDown stops both servers and clears those properties. Each test starts
 * FairBid in its own body, then polls with await, which both advances the paused main looper and
 * sleeps in real time so that background sends can land. Events are found by their event_id: an
 * index taken from receivedCodes is used on exchange.events(), so the two lists must keep the same
 * order.
 */
package com.fyber.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.internal.ServiceLocator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class EventSendingTest {

	/**
	 * Serves each app's JSON config by app id; tests may add more apps, as the first test does
	 * with app-2.
	 */
	private FairBidConfigServer configServer;
	private ExchangeServer exchange;

	@Before
	public void setUp() throws Exception {
		configServer = new FairBidConfigServer();
		// One UnityAds network and placement 1 as an interstitial whose waterfall holds only the
		// "video" instance at 1.5; the last test reads 1.5 back as the show event's ecpm.
		configServer.putConfig("app-1", "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"}],\"placements\":["
				+ "{\"id\":1,\"name\":\"Inter\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"waterfall\":["
				+ "{\"network\":\"UnityAds\",\"instance_id\":\"video\",\"pricing_value\":1.5}]}]}]}");
		exchange = new ExchangeServer();
		// The test bodies call FairBid.start only after these are set, so the SDK reads the local
		// servers' URLs.
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, configServer.configUrl());
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
	}

	@After
	public void tearDown() {
		configServer.stop();
		exchange.stop();
		// Cleared so that a later test class does not get the URLs of servers that are already
		// stopped.
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
	}

	/**
	 * Runs up to seconds * 20 rounds of 50 ms, e.g. 5 gives 100 rounds. The condition is checked
	 * before each round, so a condition that is already true returns at once. idleFor runs
	 * main-looper tasks that come due within the 50 ms, and the sleep gives real threads time. On
	 * timeout the final assertTrue fails the test.
	 */
	private static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<Integer> receivedCodes() {
		List<Integer> codes = new ArrayList<>();
		for (JSONObject event : exchange.events()) {
			// optInt gives 0 to an event with no event_id, so such an event never matches a real
			// code but still keeps its place in the list.
			codes.add(event.optInt("event_id"));
		}
		return codes;
	}

	@Test
	public void theWaterfallReportsEachNetworksFetch() throws Exception {
		// app-2 puts Chartboost ahead of UnityAds in the waterfall but lists only UnityAds among
		// its networks.
		configServer.putConfig("app-2", "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"}],\"placements\":["
				+ "{\"id\":1,\"name\":\"Inter\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"waterfall\":["
				+ "{\"network\":\"Chartboost\",\"instance_id\":\"cb\"},{\"network\":\"UnityAds\",\"instance_id\":\"video\"}]}]}]}");
		// With auto-requesting off, the explicit request below is the only fetch that produces
		// events.
		FairBid.configureForAppId("app-2").disableAutoRequesting().start(Robolectric.buildActivity(Activity.class).setup().get());
		await(5, FairBid::isStarted);
		Interstitial.request("1");
		await(5, () -> Interstitial.isAvailable("1"));
		// Chartboost is not started (the config does not name it), Unity Ads fills.
		await(15, () -> receivedCodes().containsAll(List.of(EventType.TPN_FETCH_ADAPTER_NOT_STARTED.code, EventType.TPN_FETCH_FILL.code)));
		List<Integer> codes = receivedCodes();
		// indexOf finds the first event with that code; the Chartboost entry must be the one
		// reported as not started.
		assertEquals("cb", exchange.events().get(codes.indexOf(EventType.TPN_FETCH_ADAPTER_NOT_STARTED.code)).getJSONObject("network_info").getString("instance_id"));
		JSONObject attempt = exchange.events().get(codes.indexOf(EventType.TPN_FETCH_ATTEMPT.code));
		// The first fetch-attempt event has to belong to "video", so the unstarted Chartboost
		// entry gave its not-started event and no attempt.
		assertEquals("video", attempt.getJSONObject("network_info").getString("instance_id"));
		// Each event goes out on its own: the server may get them in another order than they were made.
		JSONObject fill = exchange.events().get(codes.indexOf(EventType.TPN_FETCH_FILL.code));
		// Timestamps are compared instead of list positions, because arrival order may differ from
		// the order in which the events were made.
		assertTrue(attempt.getLong("timestamp") <= fill.getLong("timestamp"));
	}

	@Test
	public void aShownAdsMissingMetadataIsReported() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The activity is kept because Interstitial.show needs it.
		FairBid.configureForAppId("app-1").disableAutoRequesting().start(activity);
		await(5, FairBid::isStarted);
		Interstitial.request("1");
		await(5, () -> Interstitial.isAvailable("1"));
		Interstitial.show("1", activity);
		// Unity Ads gives no metadata of its ads.
		await(15, () -> receivedCodes().containsAll(List.of(EventType.SNOOPY_MISSING_METADATA.code, EventType.AD_CLOSE.code)));
		JSONObject missing = exchange.events().get(receivedCodes().indexOf(EventType.SNOOPY_MISSING_METADATA.code));
		// The missing-metadata event carries its reason under params and the shown instance under
		// network_info.
		assertEquals("AD_NOT_INTERCEPTED", missing.getJSONObject("params").getString("reason"));
		assertEquals("video", missing.getJSONObject("network_info").getString("instance_id"));
	}

	@Test
	public void startAndShowEventsWaitForTheEventServerAndReachItWhenItAnswers() throws Exception {
		// The server is down before the SDK starts, so the start event fails from its first send.
		exchange.setDown(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FairBid.configureForAppId("app-1").disableAutoRequesting().start(activity);
		await(5, FairBid::isStarted);
		Interstitial.request("1");
		await(5, () -> Interstitial.isAvailable("1"));
		Interstitial.show("1", activity);
		// The show's events wait in the queue while the start event goes unanswered.
		Thread.sleep(1500);
		// 1.5 s is well short of the 10 s resend, so nothing has reached the server yet.
		assertTrue(exchange.events().isEmpty());

		// The 15 s await below covers the 10 s resend plus delivery of the queued events.
		exchange.setDown(false);
		// The start event is sent again 10 s after its failure; the queued events follow its answer.
		await(15, () -> receivedCodes().containsAll(List.of(EventType.SHOW_SUCCESS.code, EventType.AD_CLICK.code, EventType.AD_CLOSE.code)));
		List<Integer> codes = receivedCodes();
		// An earlier test's SDK may still send into this server (a retried start event, its networks' starts): take this app's.
		JSONObject start = exchange.events().stream()
				.filter(event -> event.optInt("event_id") == EventType.SDK_START.code && "app-1".equals(event.optJSONObject("params").optString("app_id")))
				.findFirst().get();
		// The start event is received before the show success, which is the ordering the queue
		// gives.
		assertTrue(exchange.events().indexOf(start) < codes.indexOf(EventType.SHOW_SUCCESS.code));
		assertEquals("app-1", start.getJSONObject("params").getString("app_id"));
		// FairBid's module tells of the app and its start settings.
		assertEquals("FairBid", start.getJSONObject("params").getString("module"));
		assertFalse(start.getJSONObject("params").getBoolean("auto_requesting_enabled"));
		assertEquals("app-1", start.getJSONObject("fairbid_info").getString("app_id"));
		JSONObject show = exchange.events().get(codes.indexOf(EventType.SHOW_SUCCESS.code));
		assertEquals("video", show.getJSONObject("network_info").getString("instance_id"));
		// The only waterfall entry is reported at position 1.
		assertEquals(1, show.getJSONObject("network_info").getInt("waterfall_position"));
		assertEquals(1, show.getJSONObject("request_info").getInt("placement_id"));
		// A delta of 0 requires the exact pricing_value 1.5 from app-1's config.
		assertEquals(1.5, show.getJSONObject("params").getDouble("ecpm"), 0.0);
	}
}
