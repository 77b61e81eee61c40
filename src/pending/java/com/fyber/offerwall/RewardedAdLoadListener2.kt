package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * The constructor parameters are neither stored nor used, and no callbacks are overridden.
 */
class RewardedAdLoadListener2(
    cachedAd: CachedAd,
    fetchResult: SettableFuture<*>
) : RewardedAdLoadCallback() {

}
