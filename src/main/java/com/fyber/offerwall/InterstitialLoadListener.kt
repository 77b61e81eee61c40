/*
 * Each SDK callback maps to exactly one action. A load success or failure completes fetchResult,
 * which a SettableFuture keeps at its first value. Show, show-failure, click and close go to the
 * interstitial's AdDisplay streams.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

/**
 * Brings a Mintegral interstitial's load to the fetch result (a failed load is no fill) and its
 * display events to the cached ad's AdDisplay.
 */
class InterstitialLoadListener(
    private val interstitialAd: InterstitialVideoConfig,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : NewInterstitialListener {
    override fun onResourceLoadSuccess(unitId: String) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    /**
     * The SDK's error text becomes the failure message, while the failure type is always NO_FILL.
     */
    override fun onResourceLoadFail(unitId: String, error: String) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error)))
    }

    override fun onAdShow(unitId: String) {
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    /**
     * A show failure is sent as an INTERNAL_ERROR result that carries the SDK's message, with an
     * INTERNAL request failure.
     */
    override fun onShowFail(unitId: String, error: String) {
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error, RequestFailure.INTERNAL)))
    }

    override fun onAdClicked(unitId: String) {
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * A close completes the close listener with true instead of sending on an event stream.
     */
    override fun onAdClose(unitId: String) {
        interstitialAd.adDisplay.closeListener.set(true)
    }
}
