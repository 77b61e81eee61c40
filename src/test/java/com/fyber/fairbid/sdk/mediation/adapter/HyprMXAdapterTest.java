/*
 * Checks the HyprMX adapter's interstitial path after the adapter is started with a distributor
 * id. `setUp` waits until the adapter's start future is done, so every fetch runs against a
 * started adapter. The `fetch` helper and the show test poll futures through `await`, which
 * advances the main looper and also sleeps so that work on other threads can finish. One test
 * fetches and shows a placement through to its close; the other checks that an empty placement
 * name gives NO_FILL.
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
import com.fyber.fairbid.sdk.mediation.adapter.hyprmx.HyprMXAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * HyprMX's interstitial placements report through one listener, which finds each placement's ad
 * by name: a loaded placement fills its fetch, a shown one reaches its ad display.
 */
@RunWith(RobolectricTestRunner.class)
public class HyprMXAdapterTest {

	/**
	 * A new adapter is built for each test in `setUp`.
	 */
	private HyprMXAdapter adapter;

	/**
	 * Polls up to 300 times. Each round moves the main looper 10 ms ahead in simulated time and
	 * sleeps 5 ms of real time. The final assertion turns a timeout into a test failure instead of
	 * a hang.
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
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceLocator.INSTANCE.getContextReference().setActivity(activity);
		adapter = new HyprMXAdapter(activity.getApplicationContext(), ServiceLocator.INSTANCE.getContextReference());
		// The start future has to be done before `fetch` is called, so `setUp` blocks on it here.
		adapter.start(Map.of("distributor_id", "hmx-1"));
		await(() -> adapter.getAdapterStarted().isDone());
	}

	/**
	 * Fetches an interstitial whose network instance id is the placement name, then waits for the
	 * result future and reads it without blocking.
	 */
	private FetchResult fetch(String placement) throws Exception {
		FetchOptions options = FetchOptions.builder("HyprMX", Constants.AdType.INTERSTITIAL, null).setNetworkInstanceId(placement).build();
		SettableFuture<FetchResult> fetched = adapter.fetch(options).getResultFuture();
		await(fetched::isDone);
		return fetched.get(0, TimeUnit.SECONDS);
	}

	@Test
	public void fetchesAndShowsAnInterstitial() throws Exception {
		assertTrue(fetch("hmx-inter").isSuccess());
		// The show uses the same name that was fetched, because the adapter looks up the loaded ad
		// by placement name.
		AdDisplay display = adapter.show(Constants.AdType.INTERSTITIAL, "hmx-inter", null);
		// The first display event says whether showing worked. The test then also waits for the
		// close listener, which completes when the ad is dismissed.
		await(display.getDisplayEventStream().getFirstEventFuture()::isDone);
		DisplayResult result = display.getDisplayEventStream().getFirstEventFuture().get(0, TimeUnit.SECONDS);
		assertTrue(result.toString(), result.isSuccess());
		await(display.getCloseListener()::isDone);
	}

	@Test
	public void anUnavailablePlacementGivesNoFill() throws Exception {
		// An empty placement name is not available, so the fetch ends in NO_FILL.
		assertEquals(RequestFailure.NO_FILL, fetch("").getFetchFailure().getErrorType());
	}
}
