/*
 * Wraps a myTarget rewarded ad built from the slot id and context, and reports itself as always
 * available.
 */
package com.fyber.offerwall

import android.content.Context
import ad.mediation.AbstractAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.my.target.ads.RewardedAd

class MyTargetCachedRewardedAd(
    slotId: Int,
    private val context: Context,
    val adDisplay: AdDisplay
) : AbstractAd() {

    /**
     * Being lazy, getRewardedAd and show share one instance, built on first access.
     */
    private val ad by lazy {
        RewardedAd(slotId, context)
    }

    fun getRewardedAd() = ad

    override val isAvailable = true

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedRewardedAd - show() called")
        adDisplay.apply {
            ad.show()
        }
        return adDisplay
    }
}
