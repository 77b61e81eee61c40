/*
 * Adapts a Pangle rewarded ad to MediationAgent. requestAd starts the SDK load, and
 * PangleUtils.bindAd stores the result. The SDK's show, dismiss and reward callbacks are forwarded
 * to onAdShown, onAdClosed and onAdCompleted. The stored ad controls both caching and showing, and
 * disposeAd clears it.
 */
package com.velvovik.adapters.pangle

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.velvovik.mediation.MediationAgent

class PangleRewardedAgent(slotId: String) : MediationAgent(slotId), PAGRewardedAdLoadListener, PAGRewardedAdInteractionListener, PangleAdHolder {

    override var pangleAd: PangleAd? = null

    override fun onAdLoaded(ad: PAGRewardedAd?) {
        if (PangleUtils.bindAd(this, ad)) {
            onAdLoaded()
        }
    }

    override fun isAdCached(): Boolean {
        // Requires both the base check and a stored ad, so after disposeAd this always returns
        // false.
        return super.isAdCached() && pangleAd != null
    }

    override fun onError(code: Int, message: String?) {
        PangleUtils.handleLoadError(this, code, message)
    }

    override fun onAdShowed() {
        onAdShown()
    }

    override fun onAdDismissed() {
        onAdClosed()
    }

    override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
        onAdCompleted()
    }

    override fun onUserEarnedRewardFail(code: Int, message: String?) {

    }

    override fun requestAd() {
        val request = PAGRewardedRequest()
        PAGRewardedAd.loadAd(placementId, request, this)
    }

    override fun showAd(activity: Activity) {
        // Without a stored rewarded ad, onAdNotReadyToShow is reported and nothing is shown.
        val ad = pangleAd as? PAGRewardedAd ?: return onAdNotReadyToShow()
        // The interaction listener is attached only at show time. Show, dismiss and reward
        // callbacks reach this agent only from this point on.
        ad.setAdInteractionListener(this)
        ad.show(activity)
    }

    override fun disposeAd() {
        super.disposeAd()
        pangleAd = null
    }

}
