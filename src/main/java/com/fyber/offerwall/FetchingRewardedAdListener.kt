/*
 * Bridges myTarget rewarded ad callbacks to the SDK's fetch and display plumbing. The load and
 * no-ad callbacks complete the fetch future, with the cached ad on success or with a NO_FILL
 * failure that carries the network's reason. The later callbacks for display, click, reward and
 * dismissal are forwarded to the cached ad's AdDisplay streams and listeners.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.RewardedAd

internal class FetchingRewardedAdListener(
    private val rewardedAd: MyTargetCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAd.RewardedAdListener {
    override fun onLoad(ad: RewardedAd) {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, reason)))
    }

    override fun onDisplay(ad: RewardedAd) {
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onClick(ad: RewardedAd) {
        rewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onReward(ad: RewardedAd) {
        rewardedAd.adDisplay.rewardListener.set(true)
    }

    override fun onDismiss(ad: RewardedAd) {
        rewardedAd.adDisplay.closeListener.set(true)
    }
}
