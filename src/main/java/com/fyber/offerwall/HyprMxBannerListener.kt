package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.placement.Placement

/**
 * Brings a HyprMX banner's load to its cached ad's fetch future (a failed load is no fill) and its
 * impression and clicks to the cached ad's AdDisplay.
 */
class HyprMxBannerListener(
    private val cachedAd: HyprMxCachedBannerAd,
    placement: Placement
) : HyprMXBannerListener {
    override fun onAdLoaded(view: HyprMXBannerView) {
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(view: HyprMXBannerView, error: String) {
        cachedAd.fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error)))
    }

    override fun onAdImpression(view: HyprMXBannerView) {
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(view: HyprMXBannerView) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
