package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.RewardedAd

/**
 * Receives myTarget rewarded ad callbacks for the given cached ad and its fetch result future.
 */
internal class FetchingRewardedAdListener(
    rewardedAd: MyTargetCachedRewardedAd,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAd.RewardedAdListener
