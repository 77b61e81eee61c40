package com.fyber.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.MediationManager;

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

	private FairBidConfigServer configServer;
	private ExchangeServer exchange;

	@Before
	public void setUp() throws Exception {
		configServer = new FairBidConfigServer();
		configServer.putConfig("app-1", "{\"networks\":[],\"placements\":[]}");
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, configServer.configUrl());
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
	}

	@After
	public void tearDown() {
		configServer.stop();
		exchange.stop();
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
	}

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
			codes.add(event.optInt("event_id"));
		}
		return codes;
	}

	@Test
	public void startEventIsRetriedUntilTheServerAnswersAndQueuedEventsFollowIt() throws Exception {
		exchange.setDown(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FairBid.configureForAppId("app-1").disableAutoRequesting().start(activity);
		await(5, FairBid::isStarted);
		MediationManager manager = ServiceLocator.INSTANCE.getMediationManager();
		manager.getEventSender().sendEvent(new AnalyticsEvent(EventType.SHOW_SUCCESS, 1L), false);
		Thread.sleep(500);
		assertTrue(exchange.events().isEmpty());

		exchange.setDown(false);
		// The start event is sent again 10 s after its failure; the queued event follows its answer.
		await(15, () -> receivedCodes().contains(EventType.SHOW_SUCCESS.code));
		List<Integer> codes = receivedCodes();
		assertTrue(codes.indexOf(2000) < codes.indexOf(EventType.SHOW_SUCCESS.code));
		JSONObject start = exchange.events().get(codes.indexOf(2000));
		assertEquals("app-1", start.getJSONObject("params").getString("app_id"));
		assertEquals("app-1", start.getJSONObject("fairbid_info").getString("app_id"));
	}
}
