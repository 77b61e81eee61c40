// Stand-in for the Yandex Mobile Ads SDK's rewarded loader.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.YandexAds;

public class RewardedAdLoader {
	private RewardedAdLoadListener listener;

	public RewardedAdLoader(Context context) {
	}

	public void setAdLoadListener(RewardedAdLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK, targeting and context play no part; the unit id alone decides.
	 */
	public void loadAd(AdRequestConfiguration configuration) {
		YandexAds.HANDLER.post(() -> {
			AdRequestError error = YandexAds.loadError(configuration.getAdUnitId());
			if (error == null) listener.onAdLoaded(new RewardedAd());
			else listener.onAdFailedToLoad(error);
		});
	}
}
