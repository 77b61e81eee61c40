/*
 * Keeps an Ogury interstitial for later display: the ad object is built lazily from the context
 * and ad unit id, availability reads its loaded flag, and show() displays it and returns the
 * AdDisplay passed to OguryCachedAd.
 */
package com.fyber.offerwall

import ad.mediation.OguryAPIWrapper
import ad.mediation.OguryCachedAd
import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.core.OguryError
import com.ogury.ed.OguryInterstitialAd

class CachedOguryInterstitial(
        oguryAPIWrapper: OguryAPIWrapper,
        adUnitId: String,
        context: Context,
        adDisplay: AdDisplay,
) : OguryCachedAd(adUnitId, context, adDisplay) {

    val adFuture = SettableFuture.create<DisplayableFetchResult>()

    /**
     * Created on first access, which can be the first isAvailable check rather than show().
     */
    val ad by lazy { OguryInterstitialAd(context, adUnitId) }

    override val isAvailable: Boolean get() {
        Logger.debug("OguryCachedInterstitialAd - isAvailable() called")
        return ad.isLoaded
    }

    override fun show(): AdDisplay {
        // No loaded check is made here, so callers are expected to consult isAvailable before
        // showing.
        ad.show()
        Logger.debug("OguryCachedInterstitialAd - show() called")
        return adDisplay
    }
}
