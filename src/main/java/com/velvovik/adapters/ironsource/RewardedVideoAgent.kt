/*
 * Loads rewarded videos through LevelPlay's manual-load mode with this agent as the listener. It
 * shows one only when the SDK reports a video available, and subscribes to impression data just
 * before showing so the revenue for that view is reported.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.ironsource.mediationsdk.IronSource

class RewardedVideoAgent(id: String) : FullScreenAgent(id) {

    override fun requestAd() {
        adInfo = null
        IronSource.setLevelPlayRewardedVideoManualListener(this)
        IronSource.loadRewardedVideo()
    }

    override fun showAd(activity: Activity) {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.addImpressionDataListener(this)
            IronSource.showRewardedVideo(activity)
        } else onAdNotReadyToShow()
    }
}
