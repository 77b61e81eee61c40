package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.RewardVideoListener

/**
 * No listener methods are implemented here, so the fetch result is never set by this class.
 */
class RewardVideoFetchListener(
    rewardedAd: RewardedAdInstance,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardVideoListener {
}
