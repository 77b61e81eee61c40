package com.fyber.offerwall

import ad.mediation.AbstractAd
import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult

/** A Mintegral rewarded video of a unit, loaded and shown through the handler its provider builds. */
class RewardedAdInstance(val context: Context, val unitId: String, val muteSetting: Boolean, val adDisplay: AdDisplay) : AbstractAd() {
    /**
     * Built on first use, so the provider runs only once availability or show is first asked for.
     */
    val handler by lazy { RewardVideoHandlerProvider(this)() }

    override val isAvailable: Boolean
        get() = handler.isReady

    override fun show(): AdDisplay {
        // When not ready, NOT_READY goes on the display stream, and the same AdDisplay is still
        // returned.
        if (handler.isReady) handler.show() else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }
}
