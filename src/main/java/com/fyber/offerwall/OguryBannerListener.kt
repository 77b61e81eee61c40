/*
 * Adapts Ogury banner callbacks: the load outcome completes the fetch future, and display and
 * click callbacks feed the banner's AdDisplay.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.ogury.core.OguryError
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryBannerAdListener

internal class OguryBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val oguryCachedBannerAd: OguryCachedBannerAd
) : OguryBannerAdListener {
    override fun onAdLoaded() {
        fetchResult.set(DisplayableFetchResult(oguryCachedBannerAd))
    }

    override fun onAdError(error: OguryError) {
        // The isDone check keeps an error that arrives after a load or an earlier error from
        // overwriting the first result.
        if (!fetchResult.isDone) fetchResult.set(DisplayableFetchResult(OguryErrorMapper.toFetchFailure(error)))
    }

    override fun onAdDisplayed() {
        oguryCachedBannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        oguryCachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * Close events are ignored here.
     */
    override fun onAdClosed() = Unit
}
