// Stands in for the HyBid (Verve) SDK: what its interstitial and rewarded ads share.
package net.pubnative.lite.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Loads a named zone at once on the main thread once the SDK has started (an empty zone id has no
 * fill); a show opens, is clicked after 500 ms and ends after 1 s.
 */
public abstract class FullScreenZone {
	protected final Handler handler = new Handler(Looper.getMainLooper());
	private final String zoneId;
	private String markup;
	private boolean ready;

	protected FullScreenZone(String zoneId) {
		this.zoneId = zoneId;
	}

	/** Loads from this markup instead of the zone's own ad. */
	public void prepareCustomMarkup(String zoneId, String markup) {
		this.markup = markup;
	}

	public boolean isReady() {
		return ready;
	}

	protected void load(Runnable loaded, Consumer<Throwable> failed) {
		handler.post(() -> {
			if (!HyBid.isInitialized()) {
				failed.accept(new HyBidError(HyBidErrorCode.NOT_INITIALISED));
			} else if (zoneId.isEmpty() || (markup != null && markup.isEmpty())) {
				failed.accept(new HyBidError(HyBidErrorCode.NO_FILL));
			} else {
				ready = true;
				loaded.run();
			}
		});
	}

	protected void play(Runnable open, Runnable click, Runnable end) {
		ready = false;
		handler.post(open);
		handler.postDelayed(click, 500);
		handler.postDelayed(end, 1000);
	}
}
