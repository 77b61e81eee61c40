/*
 * Tests ExpirationTimerRegistry with a one-thread scheduled executor and a real clock. fill builds
 * an AuctionData whose start time is fixed when fill is called, and listener records each callback
 * as text in a list shared with the executor's thread. One test traces a timer from creation
 * through expiry to a late listener; the other checks the cases for which no timer is made.
 */
package com.fyber.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.internal.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ExpirationTimerRegistryTest {

	private final ExpirationTimerRegistry registry = new ExpirationTimerRegistry(new ScheduledThreadPoolExecutor(1), new Utils.ClockHelper());
	/**
	 * Written from the executor's thread while the test thread reads it, so a concurrent list is
	 * used.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();

	private static AuctionData fill(Number expiresIn) {
		// The start time is taken once, when fill is called, so expiry is measured from the fill's
		// creation.
		long start = System.currentTimeMillis();
		return new AuctionData() {
			@Override
			public Number expiresIn() {
				return expiresIn;
			}

			@Override
			public long getStartTime() {
				return start;
			}
		};
	}

	private ExpirableObjectWrapper.ExpirationListener listener(String name) {
		return new ExpirableObjectWrapper.ExpirationListener() {
			@Override
			public void onExpired() {
				heard.add(name + " expired");
			}

			@Override
			public void onCanceled() {
				heard.add(name + " canceled");
			}
		};
	}

	@Test
	public void aFillExpiresAfterItsTime() throws Exception {
		AuctionData fill = fill(1);
		ExpirableObjectWrapper timer = registry.getOrCreateTimer(fill);
		// A second call for the same fill returns the same timer instead of scheduling another.
		assertEquals(timer, registry.getOrCreateTimer(fill));
		timer.addListener(listener("early"));
		// With expiresIn 1, nothing has fired by 600 ms; by 1500 ms the expiry has fired.
		Thread.sleep(600);
		assertTrue(heard.isEmpty());
		assertFalse(fill.isExpirationCompleted());

		Thread.sleep(900);
		assertEquals(List.of("early expired"), heard);
		assertTrue(fill.isExpirationCompleted());
		// A listener that comes late hears of the expiry at once; the registry has let the timer go.
		timer.addListener(listener("late"));
		assertEquals(List.of("early expired", "late expired"), heard);
		// Once the timer has fired, the registry no longer holds it, so the same fill gets a new
		// timer.
		assertFalse(timer == registry.getOrCreateTimer(fill));
	}

	@Test
	public void aFillWithoutExpiryGetsNoTimer() {
		// A null or zero expiresIn gives no timer, and neither does a Timestamped fill.
		assertNull(registry.getOrCreateTimer(fill(null)));
		assertNull(registry.getOrCreateTimer(fill(0)));
		assertNull(registry.getOrCreateTimer(new AuctionData.Timestamped(1L)));
	}
}
