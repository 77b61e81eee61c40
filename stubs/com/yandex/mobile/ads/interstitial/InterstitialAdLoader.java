// Stand-in for the Yandex Mobile Ads SDK's interstitial loader.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.YandexAds;

public class InterstitialAdLoader {
	private InterstitialAdLoadListener listener;

	public InterstitialAdLoader(Context context) {
	}

	public void setAdLoadListener(InterstitialAdLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK, only the ad unit id decides fill; targeting is ignored.
	 */
	public void loadAd(AdRequestConfiguration configuration) {
		YandexAds.HANDLER.post(() -> {
			AdRequestError error = YandexAds.loadError(configuration.getAdUnitId());
			if (error == null) listener.onAdLoaded(new InterstitialAd());
			else listener.onAdFailedToLoad(error);
		});
	}
}
