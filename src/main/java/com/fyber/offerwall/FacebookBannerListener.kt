/*
 * Adapts Facebook banner callbacks into the mediation layer: the load outcome completes the fetch
 * future, and impressions and clicks are forwarded to the banner's AdDisplay.
 */
package com.fyber.offerwall

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class FacebookBannerListener(
    private val bannerAd: FacebookBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener {
    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    /**
     * Maps the error to a FetchFailure, so the future is completed with a failure result instead
     * of an exception.
     */
    override fun onError(ad: Ad, adError: AdError) {
        fetchResult.set(DisplayableFetchResult(MetaErrorMapper.toFetchFailure(adError)))
    }

    override fun onLoggingImpression(ad: Ad) {
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) {
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
