// Stand-in for the Chartboost SDK's ad base: caches at once for any named location once the SDK has
// started, and plays a shown ad on the main thread: shown, clicked after 500 ms, played and dismissed after 1 s.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public abstract class Ad {

	protected final Handler handler = new Handler(Looper.getMainLooper());
	private final String location;
	private final DismissibleAdCallback callback;
	private volatile boolean cached;

	protected Ad(String location, DismissibleAdCallback callback) {
		this.location = location;
		this.callback = callback;
	}

	public String getLocation() {
		return location;
	}

	public boolean isCached() {
		return cached;
	}

	public void cache() {
		handler.post(() -> {
			CacheError error = null;
			if (!Chartboost.isSdkStarted()) {
				error = new CacheError(CacheError.Code.SESSION_NOT_STARTED);
			} else if (location == null || location.isEmpty()) {
				error = new CacheError(CacheError.Code.NO_AD_FOUND);
			}
			cached = error == null;
			callback.onAdLoaded(new CacheEvent(this), error);
		});
	}

	public void clearCache() {
		cached = false;
	}

	public void show() {
		handler.post(() -> {
			callback.onAdRequestedToShow(new ShowEvent(this));
			if (!cached) {
				callback.onAdShown(new ShowEvent(this), new ShowError(ShowError.Code.NO_AD_FOUND));
				return;
			}
			cached = false;
			callback.onAdShown(new ShowEvent(this), null);
			callback.onImpressionRecorded(new ImpressionEvent(this));
			handler.postDelayed(() -> callback.onAdClicked(new ClickEvent(this), null), 500);
			handler.postDelayed(() -> {
				onPlayed();
				callback.onAdDismiss(new DismissEvent(this));
			}, 1000);
		});
	}

	/** Called when the shown ad has played to its end, before it is dismissed. */
	protected void onPlayed() {
	}
}
