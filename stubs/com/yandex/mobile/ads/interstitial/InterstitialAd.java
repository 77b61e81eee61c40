// Stand-in for the Yandex Mobile Ads SDK's loaded interstitial.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.YandexAds;

public class InterstitialAd {
	private InterstitialAdEventListener listener;

	InterstitialAd() {
	}

	public void setAdEventListener(InterstitialAdEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The activity is ignored and nothing appears on screen, unlike the SDK.
	 */
	public void show(Activity activity) {
		InterstitialAdEventListener shown = listener;
		YandexAds.HANDLER.post(() -> {
			shown.onAdShown();
			shown.onAdImpression(new ImpressionData(""));
		});
		YandexAds.HANDLER.postDelayed(shown::onAdClicked, 500);
		YandexAds.HANDLER.postDelayed(shown::onAdDismissed, 1000);
	}
}
