package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Only holds the cached ad and fetch result; no load callbacks are overridden.
 */
class RewardedAdFetchCallback(
    cachedAd: GamCachedRewardedAd,
    fetchResult: SettableFuture<*>
) : RewardedAdLoadCallback() {
}
