/*
 * Relays the full-screen and reward callbacks of a rewarded ad to the listeners and event streams
 * of its ad display. A reward, an impression or a dismissal sets a flag. A show and a failed show
 * both go to the display event stream, and clicks go to the click stream. After a successful show,
 * ad metadata is fetched asynchronously and delivered as a Kotlin Result.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Implements both callback interfaces, so a single instance can be handed to AdMob for content
 * events and for the reward.
 */
internal class AdMobRewardedCallback(private val rewardedVideoAd: GamCachedRewardedAd) : FullScreenContentCallback(), OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    /** Once shown, the ad's metadata is asked of the interceptor; it answers when it has read it. */
    override fun onAdShowedFullScreenContent() {
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        rewardedVideoAd.metadataProvider.getMetadataForInstance(Constants.AdType.REWARDED, rewardedVideoAd.networkInstanceId,
            object : MetadataStore.MetadataCallback {
                override fun onSuccess(report: MetadataReport) {
                    rewardedVideoAd.adDisplay.reportAdMetadataListener.set(Result.success(report))
                }

                override fun onError(error: MissingMetadataException) {
                    rewardedVideoAd.adDisplay.reportAdMetadataListener.set(Result.failure(error))
                }
            })
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // Every show failure is reported as an internal error with RequestFailure.INTERNAL,
        // keeping only the AdMob error message.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.message, RequestFailure.INTERNAL)))
    }

    override fun onAdImpression() {
        rewardedVideoAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissedFullScreenContent() {
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }
}
