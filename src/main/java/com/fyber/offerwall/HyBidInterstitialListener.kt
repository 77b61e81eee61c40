/*
 * Forwards HyBid interstitial callbacks to a VerveCachedAdBase. A load success or failure
 * completes its fetchResult future, and the error helper turns a failure into a fetch failure.
 * Impression, click and dismissal events go to its AdDisplay streams and close listener.
 */
package com.fyber.offerwall

import ad.mediation.AnalyticsEventName
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

class HyBidInterstitialListener(
    private val interstitialTPNAdapter: VerveCachedAdBase,
    private val verveErrorHelper: AnalyticsEventName
) : HyBidInterstitialAd.Listener {

    /**
     * Assigned after construction; reading it before assignment throws, and none of these
     * callbacks reads it.
     */
    lateinit var ad: HyBidInterstitialAd

    override fun onInterstitialLoaded() {
        interstitialTPNAdapter.fetchResult.set(DisplayableFetchResult(interstitialTPNAdapter))
    }

    override fun onInterstitialLoadFailed(error: Throwable) {
        interstitialTPNAdapter.fetchResult.set(DisplayableFetchResult(verveErrorHelper.toFetchFailure(error)))
    }

    override fun onInterstitialImpression() {
        interstitialTPNAdapter.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onInterstitialClick() {
        interstitialTPNAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onInterstitialDismissed() {
        interstitialTPNAdapter.adDisplay.closeListener.set(true)
    }
}
