// Stand-in for the Pangle SDK's interstitial: shows on the main thread (showed, clicked after 500 ms,
// dismissed after 1 s).
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGSlots;
import com.bytedance.sdk.openadsdk.api.PangleAd;

public class PAGInterstitialAd implements PangleAd {
	private PAGInterstitialAdInteractionListener listener;

	private PAGInterstitialAd() {
	}

	public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
		PAGSlots.load(slotId, listener, id -> new PAGInterstitialAd());
	}

	public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the activity and fires showed, a click and dismissal on timers instead of waiting
	 * for user actions.
	 */
	public void show(Activity activity) {
		PAGInterstitialAdInteractionListener shown = listener;
		PAGSlots.HANDLER.post(shown::onAdShowed);
		PAGSlots.HANDLER.postDelayed(shown::onAdClicked, 500);
		PAGSlots.HANDLER.postDelayed(shown::onAdDismissed, 1000);
	}
}
