// Stand-in for the Yandex Mobile Ads SDK's loaded rewarded ad: a show ends with the reward before it is dismissed.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.YandexAds;

public class RewardedAd {
	private RewardedAdEventListener listener;

	RewardedAd() {
	}

	public void setAdEventListener(RewardedAdEventListener listener) {
		this.listener = listener;
	}

	public void show(Activity activity) {
		RewardedAdEventListener shown = listener;
		YandexAds.HANDLER.post(() -> {
			shown.onAdShown();
			shown.onAdImpression(new ImpressionData(""));
		});
		YandexAds.HANDLER.postDelayed(shown::onAdClicked, 500);
		YandexAds.HANDLER.postDelayed(() -> {
			// Fixed here, unlike the ad unit's real reward.
			shown.onRewarded(new Reward(1, "reward"));
			shown.onAdDismissed();
		}, 1000);
	}
}
