/*
 * Loads interstitials through LevelPlay with this agent as the interstitial listener. It shows one
 * only when the SDK reports an interstitial ready, and subscribes to impression data just before
 * showing so the revenue for that impression is reported.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.ironsource.mediationsdk.IronSource

class InterstitialAgent(id: String) : FullScreenAgent(id) {

    override fun requestAd() {
        adInfo = null
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    override fun showAd(activity: Activity) {
        if (IronSource.isInterstitialReady()) {
            IronSource.addImpressionDataListener(this)
            IronSource.showInterstitial(activity)
        } else onAdNotReadyToShow()
    }
}
