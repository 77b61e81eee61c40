/*
 * Robolectric tests of the exchange auction: placements 2 to 6 cover an auction after a waterfall,
 * a fallback to the exchange, a banner, a waterfall fill that may not stand in for the winner, and
 * first-request tracking. setUp also points the SDK at the exchange's auction URL, then starts
 * FairBid for app-1 and waits until it has started, so each test begins with a started SDK. Tests
 * seed bids with exchange.addBid, make requests, then poll the exchange's recorded auctions,
 * events and tracking hits. Auction requests whose body has fallback set are filtered out where
 * only the main auction counts.
 */
package com.fyber.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ServiceLocator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeAuctionTest {

	private FairBidConfigServer configServer;
	private ExchangeServer exchange;
	/**
	 * Shared by the setUp start and by every show call.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		configServer = new FairBidConfigServer();
		// Placement 2 runs the auction after its waterfall; 3 (an interstitial) has no waterfall and may fall back to the exchange;
		// 5's waterfall fill may not stand in for the auction's winner; 6's ad unit tracks the first request.
		configServer.putConfig("app-1", "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"},{\"name\":\"fyber\"}],\"placements\":["
				+ "{\"id\":2,\"name\":\"Reward\",\"ad_type\":\"rewarded\",\"exchange_fallback\":true,\"ad_units\":[{\"id\":21,\"auction\":true,"
				+ "\"waterfall\":[{\"network\":\"UnityAds\",\"instance_id\":\"video\",\"pricing_value\":1.5}]}]},"
				+ "{\"id\":3,\"name\":\"Bonus\",\"ad_type\":\"interstitial\",\"exchange_fallback\":true,\"ad_units\":[{\"id\":31,\"auction\":true,"
				+ "\"waterfall\":[]}]},"
				+ "{\"id\":4,\"name\":\"Strip\",\"ad_type\":\"banner\",\"ad_units\":[{\"id\":41,\"auction\":true,\"waterfall\":[]}]},"
				+ "{\"id\":5,\"name\":\"Keep\",\"ad_type\":\"rewarded\",\"mediation_fallback\":false,\"ad_units\":[{\"id\":51,\"auction\":true,"
				+ "\"waterfall\":[{\"network\":\"UnityAds\",\"instance_id\":\"video\"}]}]},"
				+ "{\"id\":6,\"name\":\"First\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":61,\"auction\":true,\"track_first_request\":true,\"waterfall\":[]}]}]}");
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, configServer.configUrl());
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
		// Only these tests set the auction URL, so tearDown clears it along with the other two.
		System.setProperty(ServiceLocator.EXCHANGE_URL_PROPERTY, exchange.auctionUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Auto-requesting is off, so auctions run only on the tests' explicit requests; the
		// auction counts compared in the cooldown test depend on this.
		FairBid.configureForAppId("app-1").disableAutoRequesting().start(activity);
		await(5, FairBid::isStarted);
	}

	@After
	public void tearDown() {
		configServer.stop();
		exchange.stop();
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
		System.clearProperty(ServiceLocator.EXCHANGE_URL_PROPERTY);
	}

	/**
	 * Polls up to seconds * 20 rounds of 50 ms, advancing the main looper and sleeping in each
	 * round, then fails the test if the condition still does not hold.
	 */
	private static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Matches by prefix because a hit may carry more after its path. "/track/1/completion " ends
	 * in a space so that it matches only entries that have a body after the path.
	 */
	private static boolean hit(List<String> hits, String prefix) {
		return hits.stream().anyMatch(h -> h.startsWith(prefix));
	}

	@Test
	public void theAuctionsWinnerShowsThroughTheMarketplaceAndItsTrackingUrlsAreHit() throws Exception {
		// Placement 2's waterfall fills at 1.5 and this bid is 3.0, so the auction's bid should
		// win.
		exchange.addBid(2, false, 3.0, "<html>exchange ad</html>", 60);
		Rewarded.request("2");
		await(5, () -> Rewarded.isAvailable("2"));
		assertEquals("Exchange stand-in", Rewarded.getImpressionData("2").getDemandSource());
		// The first auction request that is not a fallback request is the one made for ad unit 21.
		JSONObject auction = exchange.auctions().stream().filter(a -> !a.optBoolean("fallback")).findFirst().get();
		assertEquals(21, auction.getJSONObject("unit_params").getInt("unit_id"));
		// The waterfall's fill is told to the exchange.
		JSONObject bid = auction.getJSONObject("mediation_auction_data").getJSONArray("mediation_bids").getJSONObject(0);
		assertEquals("video", bid.getString("placement_id"));
		assertEquals("fill", bid.getString("request_outcome"));

		Rewarded.show("2", activity);
		List<String> hits = exchange.trackingHits();
		await(5, () -> hit(hits, "/track/1/impression") && hit(hits, "/track/1/click") && hit(hits, "/track/1/completion "));
		// split(" ", 2) cuts only at the first space, so spaces inside the JSON body stay intact
		// in element 1.
		JSONObject completion = new JSONObject(hits.stream().filter(h -> h.startsWith("/track/1/completion ")).findFirst().get().split(" ", 2)[1]);
		assertTrue(completion.has("hash_value"));
	}

	@Test
	public void theAuctionsBannerShowsThroughTheMarketplace() throws Exception {
		exchange.addBid(4, false, 1.0, "<html>exchange banner</html>", 60);
		Banner.show("4", new BannerOptions(), activity);
		List<String> hits = exchange.trackingHits();
		await(5, () -> hit(hits, "/track/1/impression") && hit(hits, "/track/1/click"));
	}

	@Test
	public void aRequestWithinTheFillCooldownGetsTheEarlierFill() throws Exception {
		exchange.addBid(2, false, 3.0, "<html>exchange ad</html>", 60);
		Rewarded.request("2");
		await(5, () -> Rewarded.isAvailable("2"));
		// The number of main auctions so far; the second request must leave it unchanged.
		long auctions = exchange.auctions().stream().filter(a -> !a.optBoolean("fallback")).count();
		Rewarded.request("2");
		// No new auction: the earlier fill answers, reported as a fill cooldown (event 2220).
		await(5, () -> exchange.events().stream().anyMatch(e -> e.optInt("event_id") == 2220));
		// The count is unchanged, so the second request started no new auction.
		assertEquals(auctions, exchange.auctions().stream().filter(a -> !a.optBoolean("fallback")).count());
		assertEquals("Exchange stand-in", Rewarded.getImpressionData("2").getDemandSource());
	}

	@Test
	public void withoutABidTheWaterfallsFillShows() throws Exception {
		Rewarded.request("2");
		// Also waits for an auction request to exist, so the waterfall fill shows after an auction
		// with no bid and not before one has run.
		await(5, () -> Rewarded.isAvailable("2") && !exchange.auctions().isEmpty());
		assertEquals("video", Rewarded.getImpressionData("2").getNetworkInstanceId());
	}

	@Test
	public void withoutMediationFallbackTheWaterfallsFillIsDiscarded() throws Exception {
		Rewarded.request("5");
		// Placement 5's waterfall can fill, but with mediation_fallback false the request still
		// ends as no fill.
		await(5, () -> exchange.events().stream().anyMatch(e -> e.optInt("event_id") == EventType.AD_REQUEST_NO_FILL.code));
		assertFalse(Rewarded.isAvailable("5"));
	}

	/**
	 * Keeps events with the given code whose request_info names the placement. Events without
	 * request_info are skipped by the null check before optInt is read.
	 */
	private List<JSONObject> placementEvents(EventType type, int placementId) {
		return exchange.events().stream().filter(e -> e.optInt("event_id") == type.code
				&& e.optJSONObject("request_info") != null && e.optJSONObject("request_info").optInt("placement_id") == placementId).collect(Collectors.toList());
	}

	@Test
	public void onlyThePlacementsFirstRequestIsItsFastFirstRequest() throws Exception {
		Interstitial.request("6");
		// Waits for the first no-fill before the second request, so the two requests do not
		// overlap and their auction events come in request order.
		await(5, () -> placementEvents(EventType.AD_REQUEST_NO_FILL, 6).size() == 1);
		Interstitial.request("6");
		await(5, () -> placementEvents(EventType.AD_REQUEST_NO_FILL, 6).size() == 2);
		List<JSONObject> auctions = placementEvents(EventType.AUCTION_REQUEST, 6);
		assertEquals(2, auctions.size());
		// Of placement 6's two auction requests, only the first carries fast_first_request true.
		assertTrue(auctions.get(0).getJSONObject("params").getBoolean("fast_first_request"));
		assertFalse(auctions.get(1).getJSONObject("params").getBoolean("fast_first_request"));
	}

	@Test
	public void withoutABidOrAWaterfallFillTheExchangeFallbacksFillShows() throws Exception {
		// Placement 3 has an empty waterfall, so only this bid can fill it.
		exchange.addBid(3, true, 2.0, "<html>fallback ad</html>", 60);
		Interstitial.request("3");
		await(5, () -> Interstitial.isAvailable("3"));
		Interstitial.show("3", activity);
		await(5, () -> hit(exchange.trackingHits(), "/track/1/impression") && hit(exchange.trackingHits(), "/track/1/click"));
	}

	@Test
	public void theExchangeFallbacksFillExpiresAfterItsSessionTimeout() throws Exception {
		// A last argument of 1 lets the fill lapse within about a second, as the sleep and the
		// await below show.
		exchange.addBid(2, true, 2.0, "<html>fallback ad</html>", 1);
		Rewarded.request("2");
		await(5, () -> Rewarded.isAvailable("2"));
		// Placement 2's request info is read straight from the mediation manager, so the
		// fallback's own availability can be checked.
		AdRequestInfo info = ServiceLocator.INSTANCE.getMediationManager().getPlacementsHandler()
				.getAuditResultImmediately(Constants.AdType.REWARDED, 2);
		// The fallback must first be available; otherwise the expiry check below would pass
		// without anything having expired.
		await(5, () -> info.getExchangeFallback().isAvailable());
		// 1200 ms is past the 1 s lifetime, and the await then allows up to 2 s more for the
		// expiry to take effect.
		Thread.sleep(1200);
		await(2, () -> !info.getExchangeFallback().isAvailable());
		assertFalse(info.getExchangeFallback().isAvailable());
	}
}
