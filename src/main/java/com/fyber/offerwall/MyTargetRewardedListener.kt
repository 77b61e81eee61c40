package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.RewardedAd

/** Brings a myTarget rewarded ad's load to the fetch future and its display events to the cached ad's AdDisplay. */
internal class MyTargetRewardedListener(
    private val rewardedAd: MyTargetCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAd.RewardedAdListener {
    override fun onLoad(ad: RewardedAd) {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        fetchResult.set(DisplayableFetchResult(noFill(reason)))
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

    companion object {
        /** myTarget's one load error, "no ad", is the SDK's no fill. */
        fun noFill(reason: String) = FetchFailure(RequestFailure.NO_FILL, reason)
    }
}
