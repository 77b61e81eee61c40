/*
 * Each invoke creates a new MBBidRewardVideoHandler from the owner's application context and unit
 * id, muted according to owner.muted.
 */
package com.fyber.offerwall

import com.mbridge.msdk.out.MBBidRewardVideoHandler

class MBBidRewardVideoLoader (
    val owner:MBBidRewardVideoParams
): Function0<Any> {
    override fun invoke(): Any {
        return MBBidRewardVideoHandler(owner.context.applicationContext, null, owner.unitId)
            .apply {
                playVideoMute(owner.muted)
            }
    }
}
