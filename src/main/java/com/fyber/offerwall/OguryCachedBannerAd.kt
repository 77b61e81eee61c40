/*
 * Holds an Ogury banner view and hands it out through AdDisplay when shown. fetchResult is a
 * future that starts empty and receives the outcome of loading the banner. show() wraps the lazily
 * created view in an OguryBannerDisplayResult and sends it on the display event stream, returning
 * the same AdDisplay each time.
 */
package com.fyber.offerwall

import android.content.Context

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.core.OguryError
import com.ogury.ed.OguryBannerAdView

import ad.mediation.OguryAPIWrapper
import ad.mediation.OguryCachedAd

internal class OguryCachedBannerAd(
    oguryAPIWrapper: OguryAPIWrapper,
    adUnitId: String,
    context: Context,
    adDisplay: AdDisplay
) : OguryCachedAd(adUnitId, context, adDisplay) {

    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    /**
     * Built on first use (its load) and reused by every later call.
     */
    val bannerView by lazy { OguryBannerAdView(context) }

    override fun show(): AdDisplay {
        adDisplay.displayEventStream.sendEvent(DisplayResult(OguryBannerDisplayResult(bannerView)))
        Logger.debug("OguryCachedInterstitialAd - show() called")
        return adDisplay
    }

    /**
     * Always true, so availability does not depend on whether fetchResult has completed.
     */
    override val isAvailable = true
}
