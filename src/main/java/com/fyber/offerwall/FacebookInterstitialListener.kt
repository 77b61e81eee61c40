/*
 * Turns Meta Audience Network interstitial callbacks into the mediation layer's future and event
 * streams. A load success or error completes the fetch future with either the cached interstitial
 * or a failure mapped by MetaErrorMapper. After that, display, impression, click and dismissal
 * each update the matching part of the cached ad's AdDisplay.
 */
package com.fyber.offerwall

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class FacebookInterstitialListener(
    private val interstitialAd: CachedMetaInterstitial,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener {
    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onError(ad: Ad, adError: AdError) {
        fetchResult.set(DisplayableFetchResult(MetaErrorMapper.toFetchFailure(adError)))
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onLoggingImpression(ad: Ad) {
        // The billable impression comes from this separate logging callback, not from the display
        // success event sent in onInterstitialDisplayed.
        interstitialAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) {
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onInterstitialDismissed(ad: Ad) {
        interstitialAd.adDisplay.closeListener.set(true)
    }
}
