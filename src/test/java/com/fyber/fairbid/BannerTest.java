/*
 * Drives the banner API end to end under Robolectric, against a local config server and a local
 * event server. setUp starts FairBid with a three-placement config and waits until its network has
 * started. It then installs one banner listener that logs every callback as a "kind placement"
 * string with a timestamp. Tests call Banner.show, hide, destroy and triggerManualRefresh, then
 * poll with await, which advances the paused main looper while sleeping real time so that posted
 * tasks and background work both progress. Assertions read the logged events, the view tree under
 * the activity's content view, and what the event server received.
 */
package com.fyber.fairbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.FairBidListener;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.offerwall.EventType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/**
	 * Placements 5 and 7 each hold one UnityAds banner instance with a refresh interval of 1;
	 * placement 6 has an empty waterfall, so each request to it ends in onError. setUp registers
	 * this config under app-b.
	 */
	private static final String CONFIG = "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"}],"
			+ "\"placements\":["
			+ "{\"id\":5,\"name\":\"Banner\",\"ad_type\":\"banner\",\"ad_units\":[{\"id\":51,\"refresh_interval\":1,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"banner\",\"pricing_value\":0.5}]}]},"
			+ "{\"id\":6,\"name\":\"Empty\",\"ad_type\":\"banner\",\"ad_units\":[{\"id\":61,\"waterfall\":[]}]},"
			+ "{\"id\":7,\"name\":\"Still\",\"ad_type\":\"banner\",\"ad_units\":[{\"id\":71,\"refresh_interval\":1,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"banner\",\"pricing_value\":0.5}]}]}]}";

	/**
	 * Callbacks may run on background threads, so all three lists are copy-on-write. Once setUp
	 * clears events, every entry comes through record, so times.get(i) is the moment events.get(i)
	 * was logged.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<Long> times = new CopyOnWriteArrayList<>();
	private final List<BannerError> errors = new CopyOnWriteArrayList<>();
	private FairBidConfigServer server;
	private ExchangeServer exchange;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new FairBidConfigServer();
		server.putConfig("app-b", CONFIG);
		// Points the SDK at the local servers; both properties are set before start is called
		// below.
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, server.configUrl());
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FairBid.configureForAppId("app-b").withFairBidListener(new FairBidListener() {
			@Override
			public void mediationStarted() {
				events.add("started");
			}

			@Override
			public void mediationFailedToStart(String errorMessage, int errorCode) {
			}

			@Override
			public void onNetworkStarted(MediatedNetwork network) {
				events.add("network");
			}

			@Override
			public void onNetworkFailedToStart(MediatedNetwork network, String errorMessage) {
			}
		}).start(activity);
		// Waits for the network start, then clears the start events so each test's list begins
		// with its own banner callbacks.
		await(() -> events.contains("network"));
		events.clear();
		Banner.setBannerListener(new BannerListener() {
			@Override
			public void onError(String placementId, BannerError error) {
				record("error " + placementId);
				errors.add(error);
			}

			@Override
			public void onLoad(String placementId) {
				record("load " + placementId);
			}

			@Override
			public void onShow(String placementId, ImpressionData impressionData) {
				record("show " + placementId);
			}

			@Override
			public void onClick(String placementId) {
				record("click " + placementId);
			}

			@Override
			public void onRequestStart(String placementId) {
				record("request " + placementId);
			}
		});
	}

	@After
	public void tearDown() {
		// Destroys every placement in CONFIG, including ones a test never showed, so no refresh or
		// retry keeps running into the next test.
		for (String placementId : List.of("5", "6", "7")) {
			Banner.destroy(placementId);
		}
		server.stop();
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		exchange.stop();
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
	}

	private void record(String event) {
		events.add(event);
		times.add(System.currentTimeMillis());
	}

	/**
	 * Polls up to 1000 times, each time advancing the paused main looper by 10 ms and sleeping 10
	 * ms of real time, so it gives up after roughly 10 s. The final idle runs any task already
	 * due, and a failed wait reports the logged events.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain; events " + events, condition.getAsBoolean());
	}

	private long count(String event) {
		return events.stream().filter(event::equals).count();
	}

	/** The event of this type the event server received for the placement, or null. */
	private JSONObject received(EventType type, int placementId) {
		// Matches event_id against the EventType code and request_info.placement_id against the
		// placement; events without request_info are skipped, and the first match in receipt order
		// wins.
		for (JSONObject event : exchange.events()) {
			JSONObject request = event.optJSONObject("request_info");
			if (event.optInt("event_id") == type.code && request != null && request.optInt("placement_id") == placementId) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Searches only direct children, so a banner nested deeper counts as absent; null means no
	 * banner is attached.
	 */
	private BannerView bannerOnScreen(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof BannerView) {
				return (BannerView) parent.getChildAt(i);
			}
		}
		return null;
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void bannerShowsAtTheBottomOfTheActivityAndReportsLoadShowAndClick() throws Exception {
		Banner.show("5", new BannerOptions(), activity);
		await(() -> events.contains("show 5"));
		// Only the first three callbacks are compared, because refresh shows may already follow.
		assertEquals(List.of("request 5", "load 5", "show 5"), events.subList(0, 3));

		BannerView banner = bannerOnScreen(content());
		assertNotNull(banner);
		// By default the banner is centered at the bottom of the content FrameLayout, and its ad
		// view is 320 by 50 dp in pixels; for example, density 1.5 gives 480 by 75.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		View ad = banner.getChildAt(0);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(320 * density), ad.getLayoutParams().width);
		assertEquals(Math.round(50 * density), ad.getLayoutParams().height);

		// The click goes to the ad view inside the banner, not to the BannerView, and must still
		// reach onClick.
		ad.performClick();
		await(() -> events.contains("click 5"));
	}

	@Test
	public void bannerRefreshesOnItsInterval() throws Exception {
		Banner.show("5", new BannerOptions(), activity);
		await(() -> events.contains("show 5"));
		// With a refresh interval of 1, the ad view is replaced while the BannerView stays the
		// same object, so the container is read again only for the comparison.
		View first = bannerOnScreen(content()).getChildAt(0);

		BannerView banner = bannerOnScreen(content());
		await(() -> banner.getChildAt(0) != first);
		// The old ad view is removed rather than stacked under the new one.
		assertEquals(1, banner.getChildCount());
		await(() -> count("show 5") == 2);
		// A refresh is no new load.
		assertEquals(1, count("load 5"));

		// A manual refresh is no refresh in AUTO mode: it is reported as skipped.
		Banner.triggerManualRefresh("5");
		await(() -> received(EventType.BANNER_REFRESH_FAILED_WRONG_MODE, 5) != null);
	}

	@Test
	public void manualBannerRefreshesWhenAskedOnly() throws Exception {
		// Gives placeInContainer a parent of the test's own that bannerOnScreen can search.
		FrameLayout container = new FrameLayout(activity);
		content().addView(container);
		Banner.show("7", new BannerOptions().placeInContainer(container).setRefreshMode(BannerOptions.RefreshMode.MANUAL), activity);
		await(() -> events.contains("show 7"));
		BannerView banner = bannerOnScreen(container);
		View first = banner.getChildAt(0);

		// Waits past placement 7's 1 s interval; in MANUAL mode the ad view must not change by
		// itself.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, banner.getChildAt(0));

		Banner.triggerManualRefresh("7");
		await(() -> banner.getChildAt(0) != first);
		View second = banner.getChildAt(0);
		await(() -> received(EventType.BANNER_REFRESH_TRIGGER, 7) != null);
		// The trigger event records the mode the placement was shown with.
		assertEquals("MANUAL", received(EventType.BANNER_REFRESH_TRIGGER, 7).getJSONObject("request_info").getString("refresh_mode"));
		await(() -> count("show 7") == 2);

		// A second trigger must replace the ad again.
		Banner.triggerManualRefresh("7");
		await(() -> banner.getChildAt(0) != second);
	}

	@Test
	public void failedBannerReportsTheErrorAndRetriesWithGrowingDelays() throws Exception {
		Banner.show("6", new BannerOptions(), activity);
		// With no waterfall entries every request fails, so three errors mean two retries have
		// run.
		await(() -> count("error 6") == 3);
		assertEquals(List.of("request 6", "error 6", "request 6", "error 6", "request 6", "error 6"), events);
		assertEquals(RequestFailure.NO_FILL, errors.get(0).getFailure());
		// Indexes 1 and 2 are the first error and the second request, and 3 and 4 the second error
		// and the third request. The first retry must wait at least 1500 ms and the second at
		// least 1000 ms longer, for example 1600 ms and then 2600 ms or more.
		long firstWait = times.get(2) - times.get(1);
		long secondWait = times.get(4) - times.get(3);
		assertTrue("first retry after " + firstWait, firstWait >= 1500);
		assertTrue("second retry after " + secondWait, secondWait >= firstWait + 1000);
	}

	@Test
	public void retryWaitsForAnActivityWhenNoneIsInTheForeground() throws Exception {
		// The failing placement runs on an activity of its own, which is then destroyed before the
		// retry is due.
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		Banner.show("6", new BannerOptions(), first.get());
		await(() -> events.contains("error 6"));
		first.pause().stop().destroy();

		// Sleeps past the first retry delay; no second request may appear.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("request 6", "error 6"), events);

		// A new activity coming up must let the pending retry run.
		Robolectric.buildActivity(Activity.class).setup();
		await(() -> count("request 6") == 2);
	}

	@Test
	public void underUnityTheBannerShowsInAPopupWindow() throws Exception {
		// Framework.framework is static and shared by all tests, so the finally block restores
		// native even when an assertion fails.
		Framework.framework = "unity3d";
		try {
			Banner.show("5", new BannerOptions(), activity);
			await(() -> events.contains("show 5"));
			// Under unity3d the BannerView is the content of a PopupWindow rather than a child of
			// the activity's content.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertNotNull(popup);
			assertTrue(popup.isShowing());
			assertTrue(popup.getContentView() instanceof BannerView);

			Banner.destroy("5");
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(popup.isShowing());
		} finally {
			Framework.framework = "native";
		}
	}

	@Test
	public void hiddenBannerLeavesTheScreenAndDestroyedBannerStops() throws Exception {
		Banner.show("5", new BannerOptions(), activity);
		await(() -> events.contains("show 5"));
		BannerView banner = bannerOnScreen(content());

		// Hiding detaches the banner from content and sets it GONE, but the same BannerView object
		// is kept for later shows.
		Banner.hide("5");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bannerOnScreen(content()));
		assertEquals(View.GONE, banner.getVisibility());

		// While another placement holds the bottom, the hidden banner stays hidden.
		Banner.show("7", new BannerOptions(), activity);
		await(() -> events.contains("show 7"));
		// While placement 7 is shown, showing 5 again must leave 5 hidden.
		Banner.show("5", new BannerOptions(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
		Banner.destroy("7");
		shadowOf(Looper.getMainLooper()).idle();

		// Once 7 is destroyed, showing 5 reattaches the very same BannerView and makes it visible.
		Banner.show("5", new BannerOptions(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(banner, bannerOnScreen(content()));
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Destroy detaches the banner and empties it. The 1.5 s sleep lasts longer than the 1 s
		// refresh interval, and no callback may arrive during it.
		Banner.destroy("5");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bannerOnScreen(content()));
		assertEquals(0, banner.getChildCount());
		int seen = events.size();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seen, events.size());
		assertFalse(banner.getParent() != null);
	}
}
