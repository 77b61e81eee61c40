// Stands in for the Meta Audience Network SDK: an interstitial.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		super(placementId);
	}

	public void loadAd(InterstitialAdListener listener) {
		this.listener = listener;
		load(listener);
	}

	/**
	 * The show clicks and dismisses itself after 500 ms and 1 s, whereas the SDK's interstitial
	 * waits for the user.
	 */
	public boolean show() {
		return show(listener, () -> listener.onInterstitialDisplayed(this), () -> listener.onInterstitialDismissed(this));
	}
}
