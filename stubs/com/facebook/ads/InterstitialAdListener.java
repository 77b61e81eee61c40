// Stands in for the Meta Audience Network SDK: an interstitial's callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
