// Stands in for the Amazon Publisher Services (DTB) SDK: a full-screen ad fetched from a bid.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Loads any bid at once; a show opens, is clicked after 500 ms, completes its video and closes after 1 s. */
public class DTBAdInterstitial {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final DTBAdInterstitialListener listener;

	public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void fetchAd(String bidInfo) {
		handler.post(() -> {
			if (bidInfo == null || bidInfo.isEmpty()) {
				listener.onAdFailed(null);
			} else {
				listener.onAdLoaded(null);
			}
		});
	}

	/**
	 * Clicks and closes itself here; the real ad waits for the user.
	 */
	public void show() {
		handler.post(() -> listener.onAdOpen(null));
		handler.postDelayed(() -> listener.onAdClicked(null), 500);
		handler.postDelayed(() -> {
			listener.onVideoCompleted(null);
			listener.onAdClosed(null);
		}, 1000);
	}
}
