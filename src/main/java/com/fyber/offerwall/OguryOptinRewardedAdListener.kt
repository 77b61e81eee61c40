/*
 * Adds reward handling for opt-in video ads to the shared Ogury fetch listener.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward

/**
 * Receives Ogury opt-in video ad callbacks for a rewarded ad fetch.
 */
internal class OguryOptinRewardedAdListener(
    fetchResult: SettableFuture<DisplayableFetchResult>,
    private val cachedRewardedAd: OguryCachedRewardedAd
) : OguryFetchListener<OguryCachedRewardedAd>(fetchResult, cachedRewardedAd), OguryOptinVideoAdListener {
    /**
     * A reward callback sets the cached ad's reward listener to true; everything else is inherited
     * from OguryFetchListener.
     */
    override fun onAdRewarded(reward: OguryReward) {
        cachedRewardedAd.adDisplay.rewardListener.set(true)
    }
}
