// Stands in for the Ogury SDK: an interstitial.
package com.ogury.ed;

import android.content.Context;

public class OguryInterstitialAd extends FullScreenAd {
	private OguryInterstitialAdListener listener;

	public OguryInterstitialAd(Context context, String adUnitId) {
		super(adUnitId);
	}

	public void setListener(OguryInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		load(listener);
	}

	/**
	 * Clicks are faked here, unlike real ads.
	 */
	public void show() {
		show(listener, () -> {
		});
	}
}
