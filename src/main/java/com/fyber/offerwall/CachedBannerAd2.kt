package com.fyber.offerwall

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.CachedAd

/** The common type of the AdMob and GAM cached banners, whose listener reports to their display. */
interface CachedBannerAd2 : CachedAd {
    /**
     * Both the AdMob and the GAM banner expose their display here, so callers need not know which
     * one they hold.
     */
    val adDisplay: AdDisplay
}
