/*
 * Bridges Mintegral banner callbacks for one load. A successful load completes the fetch future
 * with the cached banner ad, and a failure completes it as NO_FILL carrying the SDK's error text.
 * Impressions and clicks are forwarded to the banner's AdDisplay billable impression listener and
 * click stream.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.BannerAdListener

internal class MintegralCachedBannerListener(
    private val bannerAd: MintegralCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdListener {
    override fun onLoadSuccessed() {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onLoadFailed(error: String) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error)))
    }

    override fun onLogImpression() {
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick() {
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
