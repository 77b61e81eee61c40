/*
 * Adapts Facebook rewarded-video callbacks: the load or error outcome completes the fetch future,
 * and the remaining callbacks feed the ad's AdDisplay streams and listeners.
 */
package com.fyber.offerwall

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class FacebookRewardedVideoListener(
    private val rewardedVideoAd: FacebookRewardedVideoAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedVideoAdListener {
    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(rewardedVideoAd))
    }

    override fun onError(ad: Ad, adError: AdError) {
        fetchResult.set(DisplayableFetchResult(MetaErrorMapper.toFetchFailure(adError)))
    }

    /**
     * Display success is reported on the impression callback, since no separate shown callback is
     * handled here, and it is sent before the billable flag is set.
     */
    override fun onLoggingImpression(ad: Ad) {
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        rewardedVideoAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) {
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * Completion of the video is what grants the reward; closing alone does not set
     * rewardListener.
     */
    override fun onRewardedVideoCompleted() {
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    /**
     * Closing only completes closeListener and has no effect on reward state.
     */
    override fun onRewardedVideoClosed() {
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }
}
