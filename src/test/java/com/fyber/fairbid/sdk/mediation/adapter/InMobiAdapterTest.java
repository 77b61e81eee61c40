/*
 * Checks that the InMobi adapter loads auction markup and shows interstitial, rewarded and banner
 * ads. `setUp` starts the adapter with an account id and waits for its start future. The `fetch`
 * helper always uses instance id "1001" and passes the markup inside a `PMNAd`. `fetchAndShow`
 * chains a fetch and a show, registers a click listener, and waits for a successful first display
 * event. The tests then check clicks, billable impressions and rewards on the returned
 * `AdDisplay`.
 */
package com.fyber.fairbid.sdk.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.mediation.adapter.inmobi.InMobiAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * InMobi loads the auction's markup for its placements and shows them through its SDK, whose
 * display events reach the SDK's ad display.
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest {

	/**
	 * The activity is kept so the banner test can put the banner's view on screen.
	 */
	private Activity activity;
	private InMobiAdapter adapter;

	/**
	 * Polls up to 300 rounds of 10 ms main-looper time plus a 5 ms real sleep, and fails through
	 * the assertion if the condition is still false.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceLocator.INSTANCE.getContextReference().setActivity(activity);
		adapter = new InMobiAdapter(activity.getApplicationContext(), ServiceLocator.INSTANCE.getContextReference());
		adapter.start(Map.of("account_id", "inmobi-account"));
		// Fetches are only made after the adapter's start future is done.
		await(() -> adapter.getAdapterStarted().isDone());
	}

	/**
	 * The markup travels to the adapter as a `PMNAd` on the fetch options. The instance id is
	 * fixed at "1001", and the later show refers to it.
	 */
	private FetchResult fetch(Constants.AdType adType, String markup) throws Exception {
		FetchOptions options = FetchOptions.builder("InMobi", adType, null).setNetworkInstanceId("1001").setPMNAd(new PMNAd(markup)).build();
		SettableFuture<FetchResult> fetched = adapter.fetch(options).getResultFuture();
		await(fetched::isDone);
		return fetched.get(0, TimeUnit.SECONDS);
	}

	/**
	 * The markup is the ad type's string wrapped in `<ad>` tags. The click listener is added
	 * before waiting for the display event, so a click reported during the show is recorded.
	 * `Runnable::run` runs the listener on whichever thread emits the event.
	 */
	private AdDisplay fetchAndShow(Constants.AdType adType, List<Boolean> clicks) throws Exception {
		FetchResult fetched = fetch(adType, "<ad>" + adType + "</ad>");
		assertTrue(fetched.toString(), fetched.isSuccess());
		AdDisplay display = adapter.show(adType, "1001", null);
		display.getClickEventStream().addListener(clicks::add, Runnable::run);
		await(display.getDisplayEventStream().getFirstEventFuture()::isDone);
		DisplayResult result = display.getDisplayEventStream().getFirstEventFuture().get(0, TimeUnit.SECONDS);
		assertTrue(result.toString(), result.isSuccess());
		return display;
	}

	@Test
	public void showsTheAuctionsInterstitialAndRewarded() throws Exception {
		// A copy-on-write list lets listener calls add entries while the test thread reads the
		// list.
		List<Boolean> clicks = new CopyOnWriteArrayList<>();
		AdDisplay interstitial = fetchAndShow(Constants.AdType.INTERSTITIAL, clicks);
		await(interstitial.getCloseListener()::isDone);
		// The interstitial must have produced exactly one click, with the value true, by the time
		// it closed.
		assertEquals(List.of(true), clicks);
		assertTrue(interstitial.getBillableImpressionListener().get(0, TimeUnit.SECONDS));

		// The same clicks list is passed again, so after the rewarded show it should hold two
		// entries.
		AdDisplay rewarded = fetchAndShow(Constants.AdType.REWARDED, clicks);
		await(rewarded.getCloseListener()::isDone);
		// The reward future must report true, meaning the rewarded ad granted its reward.
		assertTrue(rewarded.getRewardListener().get(0, TimeUnit.SECONDS));
		assertEquals(List.of(true, true), clicks);
	}

	@Test
	public void showsTheAuctionsBanner() throws Exception {
		List<Boolean> clicks = new CopyOnWriteArrayList<>();
		AdDisplay banner = fetchAndShow(Constants.AdType.BANNER, clicks);
		DisplayResult result = banner.getDisplayEventStream().getFirstEventFuture().get(0, TimeUnit.SECONDS);
		// A positive width shows that the banner wrapper carries a measured ad.
		assertTrue(result.getBannerWrapper().getAdWidth() > 0);
		// The banner view is attached to the activity before the test waits for a click, which is
		// reported only once the view is on screen.
		activity.setContentView(result.getBannerWrapper().getRealBannerView());
		await(() -> !clicks.isEmpty());
		assertTrue(banner.getBillableImpressionListener().get(0, TimeUnit.SECONDS));
	}

	@Test
	public void markupWithoutAnAdGivesNoFill() throws Exception {
		// Markup that is only a space holds no ad, so the fetch ends in NO_FILL.
		assertEquals(RequestFailure.NO_FILL, fetch(Constants.AdType.INTERSTITIAL, " ").getFetchFailure().getErrorType());
	}
}
