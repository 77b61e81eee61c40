package com.fyber.offerwall

import ad.mediation.AnalyticsEventName
import ad.mediation.HyBidAdController
import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.PNAdView

internal class BannerAdViewListener(
    bannerTPNAdapter: HyBidAdController<HyBidAdView, Any>,
    verveErrorHelper: AnalyticsEventName
) : PNAdView.Listener {

    /**
     * setView must run before any read of adView, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adView: HyBidAdView

    fun setView(view: HyBidAdView) {
        adView = view
    }
}
