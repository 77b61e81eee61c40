// Stands in for the Meta Audience Network SDK: what its interstitial and rewarded video share.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads a named placement at once on the main thread (an empty placement id gets no fill); a show
 * makes its impression, is clicked after 500 ms and ends after 1 s.
 */
abstract class FullScreenAd implements Ad {
	final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private boolean loaded;

	FullScreenAd(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	void load(AdListener listener) {
		handler.post(() -> {
			if (placementId.isEmpty()) {
				listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
			} else {
				loaded = true;
				listener.onAdLoaded(this);
			}
		});
	}

	boolean show(AdListener listener, Runnable opened, Runnable ended) {
		if (!loaded) {
			return false;
		}
		loaded = false;
		handler.post(() -> {
			opened.run();
			listener.onLoggingImpression(this);
		});
		// Fakes a click; Audience Network reports only clicks by the user.
		handler.postDelayed(() -> listener.onAdClicked(this), 500);
		handler.postDelayed(ended, 1000);
		return true;
	}
}
