/*
 * Wraps a Meta interstitial with its AdDisplay so the mediation layer can check readiness and show
 * it, with availability following the ad's loaded flag live.
 */
package com.fyber.offerwall

import ad.mediation.AbstractAd
import com.facebook.ads.InterstitialAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

class CachedMetaInterstitial(
        val interstitialAd: InterstitialAd,
        val adDisplay: AdDisplay
) : AbstractAd() {
    override val isAvailable: Boolean
        get() = interstitialAd.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedInterstitialAd - show() called")
        return adDisplay.also { display ->
            if (!interstitialAd.isAdLoaded) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } else {
                interstitialAd.show()
            }
        }
    }
}
