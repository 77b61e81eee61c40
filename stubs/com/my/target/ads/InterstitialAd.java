// Stands in for the myTarget SDK: an interstitial slot.
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenSlot {
	private InterstitialAdListener listener;

	public InterstitialAd(int slotId, Context context) {
		super(slotId);
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		load(() -> listener.onLoad(this), () -> listener.onNoAd("No ad for slot " + slotId, this));
	}

	/**
	 * Plays nothing: display, a faked click and completion just follow on timers.
	 */
	public void show() {
		play(() -> listener.onDisplay(this), () -> listener.onClick(this), () -> {
			listener.onVideoCompleted(this);
			listener.onDismiss(this);
		});
	}

	public interface InterstitialAdListener {
		void onLoad(InterstitialAd ad);

		void onNoAd(String reason, InterstitialAd ad);

		void onClick(InterstitialAd ad);

		void onDisplay(InterstitialAd ad);

		void onDismiss(InterstitialAd ad);

		void onVideoCompleted(InterstitialAd ad);
	}
}
