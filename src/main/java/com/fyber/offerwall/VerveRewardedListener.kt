/*
 * Maps HyBid rewarded ad callbacks onto the adapter. A load success or failure completes its fetch
 * future, with failures converted by the error helper. Open, click, reward and close events reach
 * the adapter's AdDisplay display stream, click stream, reward listener and close listener.
 */
package com.fyber.offerwall

import ad.mediation.AnalyticsEventName
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class VerveRewardedListener(
    private val verveRewardedAdapter: HyBidRewardedDisplay,
    private val verveErrorHelper: AnalyticsEventName
) : HyBidRewardedAd.Listener {

    lateinit var rewardedAd: HyBidRewardedAd

    override fun onRewardedLoaded() {
        verveRewardedAdapter.fetchResult.set(DisplayableFetchResult(verveRewardedAdapter))
    }

    /**
     * The throwable is turned into a FetchFailure by verveErrorHelper rather than given a fixed
     * failure reason here.
     */
    override fun onRewardedLoadFailed(error: Throwable) {
        verveRewardedAdapter.fetchResult.set(DisplayableFetchResult(verveErrorHelper.toFetchFailure(error)))
    }

    override fun onRewardedOpened() {
        verveRewardedAdapter.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onRewardedClick() {
        verveRewardedAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onReward() {
        verveRewardedAdapter.adDisplay.rewardListener.set(true)
    }

    override fun onRewardedClosed() {
        verveRewardedAdapter.adDisplay.closeListener.set(true)
    }
}
