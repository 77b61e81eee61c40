/*
 * Each callback ignores its unit id and acts on the single ad and fetch future given at
 * construction. Load outcomes complete the future, while show, click, completion and close events
 * go to the ad display's streams and listeners.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.RewardVideoListener

/**
 * Brings a Mintegral rewarded video's load to the fetch result (a failed load is no fill) and its
 * display events to the cached ad's AdDisplay.
 */
class RewardVideoFetchListener(
    private val rewardedAd: RewardedAdInstance,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardVideoListener {
    override fun onVideoLoadSuccess(unitId: String) {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onVideoLoadFail(unitId: String, error: String) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error)))
    }

    override fun onAdShow(unitId: String) {
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onShowFail(unitId: String, error: String) {
        // A show failure is reported as an internal error that carries the SDK's message.
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error, RequestFailure.INTERNAL)))
    }

    override fun onVideoAdClicked(unitId: String) {
        rewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onVideoComplete(unitId: String) {
        rewardedAd.adDisplay.rewardListener.set(true)
    }

    /**
     * The completed flag is ignored. The reward is set only by onVideoComplete, so a close without
     * completion grants nothing here.
     */
    override fun onAdClose(unitId: String, completed: Boolean) {
        rewardedAd.adDisplay.closeListener.set(true)
    }
}
