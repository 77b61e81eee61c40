/*
 * Builds a new bid interstitial video handler on each invoke, from the owner's context and unit
 * id, with video muting set from the owner's muteState.
 */
package com.fyber.offerwall

import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler

class MutedVideoHandlerProvider(val owner: InterstitialVideoConfig) : () -> MBBidInterstitialVideoHandler {

    override fun invoke(): MBBidInterstitialVideoHandler {
        val handler = MBBidInterstitialVideoHandler(
            owner.context, null, owner.unitId
        )
        handler.playVideoMute(owner.muteState)
        return handler
    }
}
