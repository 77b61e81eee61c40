// Stands in for the Ogury SDK: what its interstitial and opt-in video share.
package com.ogury.ed;

import android.os.Handler;
import android.os.Looper;

import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

/**
 * Loads a named ad unit at once on the main thread once the SDK has started (an empty ad unit has
 * no ad); a show displays, is clicked after 500 ms and closes after 1 s.
 */
abstract class FullScreenAd {
	final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private boolean loaded;

	FullScreenAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public boolean isLoaded() {
		return loaded;
	}

	void load(OguryAdListener listener) {
		handler.post(() -> {
			if (!Ogury.isStarted()) {
				listener.onAdError(new OguryError(OguryError.SDK_NOT_STARTED, "The SDK is not started"));
			} else if (adUnitId.isEmpty()) {
				listener.onAdError(new OguryError(OguryError.AD_NOT_AVAILABLE, "No ad available"));
			} else {
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	void show(OguryAdListener listener, Runnable beforeClose) {
		if (!loaded) {
			handler.post(() -> listener.onAdError(new OguryError(OguryError.AD_NOT_AVAILABLE, "No ad loaded")));
			return;
		}
		loaded = false;
		handler.post(listener::onAdDisplayed);
		handler.postDelayed(listener::onAdClicked, 500);
		handler.postDelayed(() -> {
			beforeClose.run();
			listener.onAdClosed();
		}, 1000);
	}
}
