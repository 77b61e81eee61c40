package com.fyber.offerwall

import ad.mediation.AbstractAd
import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult

/** A loaded Meta rewarded video; a show it can't start is NOT_READY. */
class FacebookRewardedVideoAd(val rewardedVideoAd: RewardedVideoAd, val adDisplay: AdDisplay) : AbstractAd() {
    override val isAvailable: Boolean
        get() = rewardedVideoAd.isAdLoaded

    override fun show(): AdDisplay {
        // A false return means nothing will be displayed, so the display stream gets NOT_READY
        // instead.
        if (!rewardedVideoAd.show()) adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        return adDisplay
    }
}
