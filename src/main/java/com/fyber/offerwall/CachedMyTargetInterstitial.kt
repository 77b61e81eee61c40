/*
 * Holds a myTarget interstitial for a slot and shows it on request, returning the AdDisplay given
 * at construction.
 */
package com.fyber.offerwall

import ad.mediation.AbstractAd
import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.my.target.ads.InterstitialAd

class CachedMyTargetInterstitial(
        slotId: Int,
        val context: Context,
        val adDisplay: AdDisplay,
) : AbstractAd() {
    /**
     * Built on first access, which is normally the first show() call.
     */
    val interstitial: InterstitialAd by lazy {
        InterstitialAd(slotId, context)
    }

    /**
     * Fixed to true at construction, so no readiness check happens before show().
     */
    override val isAvailable = true

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedInterstitialAd - show() called")
        return adDisplay.also { interstitial.show() }
    }
}
