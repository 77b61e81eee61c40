/*
 * Each call builds a new interstitial handler for the configured context and unit id, applying the
 * mute mode before returning it.
 */
package com.fyber.offerwall

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler

internal class InterstitialHandlerFactory(private val adapter: InterstitialVideoConfig) : () -> MBNewInterstitialHandler {

    override fun invoke(): MBNewInterstitialHandler {
        val handler = MBNewInterstitialHandler(adapter.context, null, adapter.unitId)
        handler.playVideoMute(adapter.muteMode)
        return handler
    }
}
