/*
 * Exercises the offer wall API against a local offer wall server and a local event server. setUp
 * registers two currencies and one offer on the server, points the SDK at both servers, and
 * installs listeners that log show, close and currency callbacks as strings. Tests start the offer
 * wall with an app id, a user id and a security token. They then either show the wall and build
 * OfferWallActivity from the intent the test activity started, or request currency and compare the
 * logged deltas and transaction ids. Events reaching the event server are checked for their ids
 * and params. tearDown puts back the JVM-wide uncaught exception handler and turns debug logging
 * off, because the crash test changes both.
 */
package com.fyber.fairbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.ads.offerwall.ShowOptions;
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse;
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener;
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions;
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.offerwall.CrashReportUtils;
import com.fyber.offerwall.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fairbidexchange.ExchangeServer;
import offerwallserver.OfferWallServer;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	/**
	 * Listener callbacks may run off the main thread, hence copy-on-write. Entries read "show id",
	 * "show error error", "close id", "currency delta transaction" or "error message".
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private OfferWallServer server;
	private ExchangeServer exchange;
	private Activity activity;
	/**
	 * The handler in force before the test, put back in tearDown so that a handler set during a
	 * test does not outlive it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The server is built for app-1 with the token secret; starting the SDK with the same
		// token lets its responses pass the signature check, while other tokens are tried in the
		// error test.
		server = new OfferWallServer("app-1", "secret");
		server.addCurrency("coins", "Coins");
		server.addCurrency("gems", "Gems");
		server.addOffer("Install a game", "https://offers.example/game");
		System.setProperty(OfferWall.SERVER_URL_PROPERTY, server.url());
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		OfferWall.setOfferWallListener(new OfferWallListener() {
			@Override
			public void onShow(String placementId) {
				events.add("show " + placementId);
			}

			@Override
			public void onShowError(String placementId, OfferWallError error) {
				events.add("show error " + error);
			}

			@Override
			public void onClose(String placementId) {
				events.add("close " + placementId);
			}
		});
		OfferWall.setVirtualCurrencyListener(new VirtualCurrencyListener() {
			@Override
			public void onVirtualCurrencySuccess(VirtualCurrencySuccessfulResponse response) {
				// Logged as currency id, delta and latest transaction id, for example "coins 42.5
				// tx-3".
				events.add(response.getCurrencyId() + " " + response.getDeltaOfCoins() + " " + response.getLatestTransactionId());
			}

			@Override
			public void onVirtualCurrencyError(VirtualCurrencyErrorResponse response) {
				events.add(response.getError() + " " + response.getServerErrorMessage());
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(OfferWall.SERVER_URL_PROPERTY);
		exchange.stop();
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		Logger.setDebugLogging(false);
	}

	/**
	 * Polls up to 500 times, advancing the paused main looper by 10 ms and sleeping 10 ms each
	 * time, then idles once more before the last check.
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
	public void aCrashInsideTheSdkIsStoredAndReportedAtTheNextStart() throws Exception {
		// Only the offer wall runs here (a FairBid started by another test would make the report wait for its networks).
		ServiceLocator.INSTANCE.setMediationManager(null);
		// Debug logging makes the failed-send message appear in ShadowLog, which the wait below
		// looks for.
		Logger.setDebugLogging(true);
		// Reads the crash event the SDK keeps stored on the device until it has been sent.
		CrashReportUtils crashReports = new CrashReportUtils(activity);
		// With the event server down, the crash report cannot be delivered.
		exchange.setDown(true);
		OfferWall.start(activity, "app-1", "user-7", "secret");
		// Calling show with null on a fresh thread throws a NullPointerException there, which the
		// later assertions expect as the reported crash.
		Thread crashing = new Thread(() -> OfferWall.show(null, "main"));
		crashing.start();
		crashing.join();
		// The server is down: the report fails and stays stored.
		await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("event " + EventType.UNCAUGHT_EXCEPTION.code + " failed")));
		assertEquals(EventType.UNCAUGHT_EXCEPTION.code, crashReports.storedEvent().getInt("event_id"));

		exchange.setDown(false);
		// A second start with the server up sends the stored report and clears it.
		OfferWall.start(activity, "app-1", "user-7", "secret");
		await(() -> crashReports.storedEvent() == null);
		JSONObject crash = exchange.events().stream().filter(event -> event.optInt("event_id") == EventType.UNCAUGHT_EXCEPTION.code).findFirst().get();
		assertEquals(NullPointerException.class.getName(), crash.getJSONObject("params").getString("exception_name"));
		assertTrue(crash.getJSONObject("params").getString("exception_stack_trace").contains("com.fyber.offerwall.Offerwall.show"));
	}

	@Test
	public void showsTheUsersOfferWallAndTellsOfShowAndClose() throws Exception {
		OfferWall.start(activity, "app-1", "user-7", "secret");
		assertEquals("user-7", OfferWall.getUserId());

		// show logs onShow at once, before any activity runs, and the map in ShowOptions ends up
		// as extra query parameters of the page.
		OfferWall.show(new ShowOptions(false, Collections.singletonMap("level", "3")), "wall-1");

		assertEquals(List.of("show wall-1"), events);
		// show only starts OfferWallActivity through an intent, so the test builds that activity
		// from the recorded intent to reach its WebView.
		Intent shown = shadowOf(activity).getNextStartedActivity();
		ActivityController<OfferWallActivity> wall = Robolectric.buildActivity(OfferWallActivity.class, shown).setup();
		ViewGroup content = wall.get().findViewById(android.R.id.content);
		String page = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
		// The page URL begins with the server, app id, user id and placement in that order.
		assertTrue(page, page.startsWith(server.url() + "/offerwall?appid=app-1&uid=user-7&placement_id=wall-1"));
		assertTrue(page, page.endsWith("&level=3"));

		// Tearing the wall activity down must produce onClose for its placement.
		wall.pause().stop().destroy();
		await(() -> events.contains("close wall-1"));
	}

	@Test
	public void theOfferWallsStartShowCloseAndCurrencyEventsReachTheEventServer() throws Exception {
		OfferWall.start(activity, "app-1", "user-7", "secret");
		OfferWall.show(new ShowOptions(false, null), "wall-1");
		Robolectric.buildActivity(OfferWallActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop().destroy();
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", false));
		// containsAll ignores order, duplicates and extra events, so any arrival order passes.
		List<Integer> expected = List.of(2000, EventType.OFFER_WALL_SHOW.code, EventType.OFFER_WALL_SHOW_SUCCESS.code,
				EventType.OFFER_WALL_CLOSE.code, EventType.OFFER_WALL_VCS_REQUEST.code, EventType.OFFER_WALL_VCS_REQUEST_SUCCESSFUL.code);
		await(() -> exchange.events().stream().map(event -> event.optInt("event_id")).collect(java.util.stream.Collectors.toList()).containsAll(expected));

		JSONObject close = exchange.events().stream().filter(event -> event.optInt("event_id") == EventType.OFFER_WALL_CLOSE.code).findFirst().get();
		// The close event names the placement as target.scope and carries a latency param.
		assertEquals("wall-1", close.getJSONObject("target").getString("scope"));
		assertTrue(close.getJSONObject("params").has("latency"));
	}

	@Test
	public void theOfferWallsStartEventTellsOfTheAppTheDeviceAndTheUser() throws Exception {
		OfferWall.start(activity, "app-1", "user-7", "secret");
		await(() -> exchange.events().stream().anyMatch(event -> event.optInt("event_id") == 2000));

		// Reads the params of the first event with id 2000.
		JSONObject params = exchange.events().stream().filter(event -> event.optInt("event_id") == 2000).findFirst().get().getJSONObject("params");
		assertEquals("Offer Wall", params.getString("module"));
		assertEquals("app-1", params.getString("app_id"));
		assertEquals("user-7", params.getString("user_id"));
		assertTrue(params.getBoolean("uses_vc"));
		// bundle_id is the app's package name, and install_id must not be empty.
		assertEquals(activity.getPackageName(), params.getString("bundle_id"));
		assertEquals("android", params.getString("os_name"));
		assertFalse(params.getString("install_id").isEmpty());
	}

	@Test
	public void asksForTheCurrencyEarnedSinceTheLastTransaction() throws Exception {
		// user-8's credit must not count for user-7, yet it still takes a transaction id. The
		// first request therefore returns 30 + 12.5 = 42.5 under tx-3, and the later credit of 7
		// comes back under tx-4.
		server.credit("user-7", "coins", 30);
		server.credit("user-8", "coins", 5);
		server.credit("user-7", "coins", 12.5);
		OfferWall.start(activity, "app-1", "user-7", "secret");

		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", false));
		await(() -> events.size() == 1);
		assertNull(ShadowToast.getTextOfLatestToast());
		server.credit("user-7", "coins", 7);
		// With true, a toast shows the amount earned; the earlier request with false showed none.
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", true));
		await(() -> events.size() == 2);

		assertEquals(List.of("coins 42.5 tx-3", "coins 7.0 tx-4"), events);
		assertEquals("You earned 7.0 Coins", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultAndNamedRequestsOfOneCurrencyPayEachCreditOnce() throws Exception {
		// coins is the server's default currency.
		server.credit("user-7", "coins", 24.5);
		OfferWall.start(activity, "app-1", "user-7", "secret");
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", false));
		await(() -> events.size() == 1);
		// A request without a currency uses the default, coins, and shares its last transaction,
		// so the credit already paid comes back as 0.0 under tx-1. The same holds the other way
		// round after the next credit.
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions());
		await(() -> events.size() == 2);
		server.credit("user-7", "coins", 3);
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions());
		await(() -> events.size() == 3);
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", false));
		await(() -> events.size() == 4);

		assertEquals(List.of("coins 24.5 tx-1", "coins 0.0 tx-1", "coins 3.0 tx-2", "coins 0.0 tx-2"), events);
	}

	@Test
	public void currencyErrorsAreMappedToOfferWallErrors() throws Exception {
		OfferWall.start(activity, "app-1", "user-7", "secret");
		// diamonds is not registered, so the server answers with an error message.
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("diamonds", false));
		await(() -> events.size() == 1);

		// A wrong token makes the response signature check fail with no server message, and a null
		// token gives SECURITY_TOKEN_NOT_PROVIDED.
		OfferWall.start(activity, "app-1", "user-7", "not-the-secret");
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", false));
		await(() -> events.size() == 2);

		OfferWall.start(activity, "app-1", "user-7", null);
		OfferWall.requestCurrency(new VirtualCurrencyRequestOptions("coins", false));
		await(() -> events.size() == 3);

		assertEquals(List.of("VIRTUAL_CURRENCY_SERVER_RETURNED_ERROR Unknown app or currency",
				"INVALID_VIRTUAL_CURRENCY_RESPONSE_SIGNATURE null",
				"SECURITY_TOKEN_NOT_PROVIDED No security token"), events);
	}

	@Test
	public void anOfferLeadingOffTheWallOpensOutsideAndClosesTheWallWhenAsked() throws Exception {
		OfferWall.start(activity, "app-1", "user-7", "secret");
		// The true flag makes the wall close when an offer leads off it, which the last assertion
		// checks.
		OfferWall.show(new ShowOptions(true, null), "wall-1");
		OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		ViewGroup content = wall.findViewById(android.R.id.content);
		WebView webView = (WebView) content.getChildAt(0);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A link on the wall's own server stays in the WebView (false) and keeps the activity
		// open. The offer's link is taken over (true), opened through an outside intent, and
		// finishes the wall.
		assertFalse(client.shouldOverrideUrlLoading(webView, new Request(server.url() + "/offerwall?page=2")));
		assertFalse(wall.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(webView, new Request("https://offers.example/game")));

		assertEquals("https://offers.example/game", shadowOf(wall).getNextStartedActivity().getDataString());
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aPageThatDoesNotLoadIsReportedAsTheShowsFailure() throws Exception {
		OfferWall.start(activity, "app-1", "user-7", "secret");
		OfferWall.show(new ShowOptions(false, null), "wall-1");
		Intent shown = shadowOf(activity).getNextStartedActivity();
		OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, shown).setup().get();
		WebView webView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);

		// A host lookup error on the wall page is reported as a show failure with the no-internet
		// error, the request id from the intent extra, and the placement as scope.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", server.url());
		await(() -> exchange.events().stream().anyMatch(event -> event.optInt("event_id") == EventType.OFFER_WALL_SHOW_FAILURE.code));

		JSONObject failure = exchange.events().stream().filter(event -> event.optInt("event_id") == EventType.OFFER_WALL_SHOW_FAILURE.code).findFirst().get();
		assertEquals("ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION", failure.getJSONObject("params").getString("ofw_error"));
		assertEquals(shown.getStringExtra("EXTRA_REQUEST_ID"), failure.getJSONObject("target").getString("request_id"));
		assertEquals("wall-1", failure.getJSONObject("target").getString("scope"));
	}

	/** A main-frame navigation to the URL. */
	private static final class Request implements WebResourceRequest {
		private final Uri url;

		/**
		 * Parses once; the other getters return fixed values, a user-initiated GET with no
		 * redirect and no headers, so shouldOverrideUrlLoading can be called without a real page
		 * load.
		 */
		Request(String url) {
			this.url = Uri.parse(url);
		}

		@Override
		public Uri getUrl() {
			return url;
		}

		@Override
		public boolean isForMainFrame() {
			return true;
		}

		@Override
		public boolean isRedirect() {
			return false;
		}

		@Override
		public boolean hasGesture() {
			return true;
		}

		@Override
		public String getMethod() {
			return "GET";
		}

		@Override
		public Map<String, String> getRequestHeaders() {
			return Collections.emptyMap();
		}
	}
}
