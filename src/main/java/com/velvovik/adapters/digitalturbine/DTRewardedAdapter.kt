/*
 * Drives FairBid rewarded ads for one placement through the static Rewarded API and reports back
 * through the inherited FullscreenAgent callbacks.
 */
package com.velvovik.adapters.digitalturbine

import android.app.Activity

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.ads.Rewarded

internal class DTRewardedAdapter(placementId: String) : FullscreenAgent(placementId) {

    override fun reportLoss(reason: LossNotificationReason) {
        Rewarded.notifyLoss(placementId, reason)
    }

    override fun fetchImpressionData(): ImpressionData? {
        return Rewarded.getImpressionData(placementId)
    }

    override fun requestAd() {
        Rewarded.setRewardedListener(this)
        // With auto requesting off, a new ad is loaded only when requestAd is called.
        Rewarded.disableAutoRequesting(placementId)
        Rewarded.request(placementId)
    }

    override fun showAd(activity: Activity) {
        if (Rewarded.isAvailable(placementId)) {
            // The listener is set through a static call and may have been replaced since
            // requestAd, so it is set again before showing.
            Rewarded.setRewardedListener(this)
            Rewarded.show(placementId, activity)
        } else
            onAdNotReadyToShow()
    }

}
