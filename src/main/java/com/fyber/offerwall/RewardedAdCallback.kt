/*
 * Maps a shown AdMob rewarded ad's events onto the cached ad's AdDisplay: showing becomes SUCCESS,
 * a show failure an internal error, the impression marks it billable, and the earned reward and
 * dismissal set the reward and close listeners.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Brings a shown AdMob rewarded ad's full-screen events and its earned reward to the cached ad's
 * AdDisplay.
 */
internal class RewardedAdCallback(private val rewardedVideoAd: AdMobCachedRewardedAd) : FullScreenContentCallback(),
        OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdShowedFullScreenContent() {
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // The AdMob error message is kept, but the type is always INTERNAL_ERROR with
        // RequestFailure.INTERNAL, whatever error AdMob reports.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.message, RequestFailure.INTERNAL)))
    }

    override fun onAdImpression() {
        // The impression, not the showing, is what marks the display as billable.
        rewardedVideoAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissedFullScreenContent() {
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }
}
