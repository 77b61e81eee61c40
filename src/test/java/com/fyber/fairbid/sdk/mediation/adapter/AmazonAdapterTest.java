/*
 * Checks that the Amazon adapter fills a slot only when the slot's price point appears in the
 * `price_points` setting. The test starts the adapter with one priced point and confirms the
 * setting is parsed into a map. It then fetches an interstitial for an unpriced slot and for the
 * priced one. The private `fetch` helper turns each request into a `FetchResult` by advancing the
 * Robolectric main looper until the result future completes.
 */
package com.fyber.fairbid.sdk.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.sdk.mediation.adapter.amazon.AmazonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** An APS slot's bid is taken only at a price point the config prices. */
@RunWith(RobolectricTestRunner.class)
public class AmazonAdapterTest {

	@Test
	public void aBidAtAnUnpricedPricePointIsNoFill() throws Exception {
		// The activity is placed on the shared context reference before the adapter is built, and
		// the same reference is passed to its constructor.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceLocator.INSTANCE.getContextReference().setActivity(activity);
		AmazonAdapter adapter = new AmazonAdapter(activity.getApplicationContext(), ServiceLocator.INSTANCE.getContextReference());
		// The price points arrive as JSON text, here `{"p1":1.5}`, and the next assertion shows
		// they come back as a map from name to double.
		adapter.start(Map.of("app_key", "aps-key", "price_points", "{\"p1\":1.5}"));
		assertEquals(Map.of("p1", 1.5), adapter.getPricePoints());

		// Only p1 is priced, so the fetch for slot-p9 must fail with NO_FILL while the fetch for
		// slot-p1 succeeds.
		assertEquals(RequestFailure.NO_FILL, fetch(adapter, "slot-p9").getFetchFailure().getErrorType());
		assertTrue(fetch(adapter, "slot-p1").isSuccess());
	}

	/**
	 * Builds interstitial options whose network instance id is the slot, then advances the main
	 * looper in 10 ms steps. It stops after at most 300 steps, that is 3 s of simulated time, or
	 * as soon as the future is done.
	 */
	private static FetchResult fetch(AmazonAdapter adapter, String slot) throws Exception {
		FetchOptions options = FetchOptions.builder("Amazon", Constants.AdType.INTERSTITIAL, null).setNetworkInstanceId(slot).build();
		SettableFuture<FetchResult> fetched = adapter.fetch(options).getResultFuture();
		for (int i = 0; i < 300 && !fetched.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// The zero timeout keeps this read from waiting any longer once the looper loop has given
		// up.
		return fetched.get(0, TimeUnit.SECONDS);
	}
}
