package com.fyber.offerwall

import ad.mediation.AnalyticsEventName
import mediation.CachedAd

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

internal class HyBidInterstitialListener(
    interstitialTPNAdapter: CachedAd<HyBidInterstitialAd, Any, Any>,
    verveErrorHelper: AnalyticsEventName
) : HyBidInterstitialAd.Listener {

    /**
     * Must be assigned before it is read, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ad: HyBidInterstitialAd
}
