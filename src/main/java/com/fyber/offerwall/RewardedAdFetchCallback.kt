package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Keeps the loaded GAM rewarded ad in its cached ad and completes the fetch, or fails it with the
 * SDK's reason.
 */
internal class RewardedAdFetchCallback(
    private val cachedAd: GamCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        cachedAd.rewardedAd = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(DisplayableFetchResult(AdMobErrorMapper.toFetchFailure(error)))
    }
}
