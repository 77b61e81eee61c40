/*
 * Forwards a HyBid banner's callbacks to its cached ad. A successful load completes fetchFuture
 * with the ad itself, and a failed load completes it with a failure that verveErrorHelper builds
 * from the error. The impression sets billableImpressionListener, and each click sends an event on
 * clickEventStream.
 */
package com.fyber.offerwall

import ad.mediation.AnalyticsEventName
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.PNAdView

internal class BannerAdViewListener(
    private val bannerTPNAdapter: HyBidCachedBannerAd,
    private val verveErrorHelper: AnalyticsEventName
) : PNAdView.Listener {

    private lateinit var adView: HyBidAdView

    fun setView(view: HyBidAdView) {
        adView = view
    }

    override fun onAdLoaded() {
        bannerTPNAdapter.fetchFuture.set(DisplayableFetchResult(bannerTPNAdapter))
    }

    override fun onAdLoadFailed(error: Throwable) {
        bannerTPNAdapter.fetchFuture.set(DisplayableFetchResult(verveErrorHelper.toFetchFailure(error)))
    }

    override fun onAdImpression() {
        bannerTPNAdapter.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClick() {
        bannerTPNAdapter.adDisplay.clickEventStream.sendEvent(true)
    }
}
