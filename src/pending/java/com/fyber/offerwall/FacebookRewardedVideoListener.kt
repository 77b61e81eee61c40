package com.fyber.offerwall

import com.facebook.ads.RewardedVideoAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Rewarded video listener tied to one ad and the future its fetch result completes.
 */
internal class FacebookRewardedVideoListener(
    rewardedVideoAd: FacebookRewardedVideoAd,
    fetchResult: SettableFuture<DisplayableFetchResult?>
) : RewardedVideoAdListener {

}
