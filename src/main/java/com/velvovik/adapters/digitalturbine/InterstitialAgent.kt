/*
 * Binds FullscreenAgent to the SDK's Interstitial API for this placement. requestAd registers this
 * agent as the listener and disables auto requesting before it requests. showAd registers it again
 * before showing, because every InterstitialAgent sets the same shared listener.
 */
package com.velvovik.adapters.digitalturbine

import android.app.Activity
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.LossNotificationReason

internal class InterstitialAgent(placementId: String) : FullscreenAgent(placementId) {

    override fun reportLoss(reason: LossNotificationReason) {
        Interstitial.notifyLoss(placementId, reason)
    }

    override fun fetchImpressionData(): ImpressionData {
        return Interstitial.getImpressionData(placementId)
    }

    override fun requestAd() {
        Interstitial.setInterstitialListener(this)
        Interstitial.disableAutoRequesting(placementId)
        Interstitial.request(placementId)
    }

    override fun showAd(activity: Activity) {
        if (Interstitial.isAvailable(placementId)) {
            Interstitial.setInterstitialListener(this)
            Interstitial.show(placementId, activity)
        } else onAdNotReadyToShow()
    }
}
