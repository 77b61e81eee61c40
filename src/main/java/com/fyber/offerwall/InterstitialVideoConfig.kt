package com.fyber.offerwall

import ad.mediation.AbstractAd
import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult

/** A Mintegral interstitial of a unit, loaded and shown through the handler its factory builds. */
class InterstitialVideoConfig(val context: Context, val unitId: String, val muteMode: Boolean, val adDisplay: AdDisplay) : AbstractAd() {
    /**
     * Built on first use, so a config that is never checked or shown builds no handler.
     */
    val handler by lazy { InterstitialHandlerFactory(this)() }

    override val isAvailable: Boolean
        get() = handler.isReady

    override fun show(): AdDisplay {
        // Readiness is checked again at show time; a handler that is not ready sends NOT_READY
        // instead.
        if (handler.isReady) handler.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }
}
