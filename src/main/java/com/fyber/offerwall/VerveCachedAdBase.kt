/*
 * Builds a HyBid interstitial through the wrapper while the object is constructed, using the
 * placement variant only when a placement is given. The listener it is wired to holds this object
 * and the ad, so it can complete fetchResult. After that, isAvailable and show both ask the
 * interstitial directly. A show before the ad is ready only sends NOT_READY on adDisplay's event
 * stream and returns the same adDisplay.
 */
package com.fyber.offerwall

import ad.mediation.AbstractAd
import ad.mediation.AnalyticsEventName
import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

/**
 * A HyBid interstitial of a zone (in a placement, when one is given); its listener completes
 * fetchResult.
 */
open class VerveCachedAdBase(
    verveSDKAPIWrapper: VerveSdkWrapper,
    context: Context,
    zoneId: String,
    placement: String?
) : AbstractAd() {
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    val interstitialAd: HyBidInterstitialAd

    init {
        val listener = HyBidInterstitialListener(this, AnalyticsEventName())
        interstitialAd = if (placement == null) {
            verveSDKAPIWrapper.createInterstitialAd(context, zoneId, listener)
        } else {
            verveSDKAPIWrapper.createInterstitialAdWithPlacement(context, zoneId, placement, listener)
        }
        // The listener has to exist before the ad, because creating the ad needs it, so the ad is
        // handed back to the listener only here.
        listener.ad = interstitialAd
    }

    override val isAvailable: Boolean
        get() = interstitialAd.isReady

    override fun show(): AdDisplay {
        if (interstitialAd.isReady) interstitialAd.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }
}
