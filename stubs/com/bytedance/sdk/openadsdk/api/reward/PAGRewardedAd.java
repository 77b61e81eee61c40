// Stand-in for the Pangle SDK's rewarded ad: plays on the main thread (showed, clicked after 500 ms,
// rewarded and dismissed after 1 s).
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGSlots;
import com.bytedance.sdk.openadsdk.api.PangleAd;

public class PAGRewardedAd implements PangleAd {
	private PAGRewardedAdInteractionListener listener;

	private PAGRewardedAd() {
	}

	public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
		PAGSlots.load(slotId, listener, id -> new PAGRewardedAd());
	}

	public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
		this.listener = listener;
	}

	public void show(Activity activity) {
		PAGRewardedAdInteractionListener shown = listener;
		PAGSlots.HANDLER.post(shown::onAdShowed);
		PAGSlots.HANDLER.postDelayed(shown::onAdClicked, 500);
		PAGSlots.HANDLER.postDelayed(() -> {
			// Fixed reward here; Pangle reports the slot's configured reward.
			shown.onUserEarnedReward(new PAGRewardItem(1, "reward"));
			shown.onAdDismissed();
		}, 1000);
	}
}
