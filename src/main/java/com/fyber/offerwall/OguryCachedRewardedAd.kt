/*
 * Wraps an Ogury opt-in video ad as a cached rewarded ad. The ad object is built from the context
 * and ad unit id the first time it is needed. Availability reports whether that ad is loaded, and
 * show displays it and returns the AdDisplay given to the constructor.
 */
package com.fyber.offerwall

import android.content.Context

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.core.OguryError
import com.ogury.ed.OguryOptinVideoAd

import ad.mediation.OguryCachedAd
import ad.mediation.OguryAPIWrapper

class OguryCachedRewardedAd(
    oguryAPIWrapper: OguryAPIWrapper,
    adUnitId: String,
    context: Context,
    adDisplay: AdDisplay
) :
    OguryCachedAd(adUnitId, context, adDisplay, true) {
    val fetchResult = SettableFuture.create<DisplayableFetchResult>()
    /**
     * Because this is lazy, nothing is constructed until getAd, isAvailable or show first reads
     * value.
     */
    private val ad: Lazy<OguryOptinVideoAd> = lazy { OguryOptinVideoAd(context, adUnitId) }

    fun getAd(): OguryOptinVideoAd {
        return ad.value
    }

    override val isAvailable: Boolean get() {
        Logger.debug("OguryCachedRewardedAd - isAvailable()")
        return ad.value.isLoaded()
    }

    override fun show(): AdDisplay {
        getAd().show()
        Logger.debug("OguryCachedRewardedAd - show() called")
        return adDisplay
    }

}
