/*
 * Turns myTarget interstitial callbacks into the mediation layer's future and event streams.
 * onLoad or onNoAd completes the fetch future with either the cached ad or a NO_FILL failure that
 * carries the network's reason string. Display, click and dismiss events then feed the cached ad's
 * AdDisplay.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.InterstitialAd

class MyTargetInterstitialListener(
    private val interstitialAd: CachedMyTargetInterstitial,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAd.InterstitialAdListener {
    override fun onLoad(ad: InterstitialAd) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onNoAd(reason: String, ad: InterstitialAd) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, reason)))
    }

    override fun onDisplay(ad: InterstitialAd) {
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onClick(ad: InterstitialAd) {
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * Video completion is ignored, and no callback in this listener sets the billable impression
     * listener.
     */
    override fun onVideoCompleted(ad: InterstitialAd) = Unit

    override fun onDismiss(ad: InterstitialAd) {
        interstitialAd.adDisplay.closeListener.set(true)
    }
}
