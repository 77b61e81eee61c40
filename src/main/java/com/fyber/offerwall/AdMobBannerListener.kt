/*
 * Bridges AdMob banner callbacks to the mediation layer. A load completes the fetch future with
 * the cached banner, and a load failure completes it with a mapped fetch failure. Impressions and
 * clicks are pushed to the banner's ad display.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdMobBannerListener(
    private val cachedBannerAd: CachedBannerAd2,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener() {
    override fun onAdLoaded() {
        fetchResult.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(DisplayableFetchResult(AdMobErrorMapper.toFetchFailure(error)))
    }

    override fun onAdImpression() {
        cachedBannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
