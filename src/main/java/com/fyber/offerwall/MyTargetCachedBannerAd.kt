/*
 * Wraps a myTarget banner view that is built lazily with a size chosen by screen class. show hands
 * the view, wrapped in MyTargetBannerWrapper, to the display stream and returns the shared
 * adDisplay.
 */
package com.fyber.offerwall

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.my.target.ads.MyTargetView
import ad.mediation.AbstractAd
import ad.mediation.ScreenUtils

internal class MyTargetCachedBannerAd(
    slotId: Int,
    private val context: Context,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay
) : AbstractAd() {

    /**
     * The view is built on first use (its load) and then reused; refresh is turned off.
     */
    val viewLazy = lazy {
        val adView = MyTargetView(context)
        adView.setSlotId(slotId)

        // A large screen gets 728x90 and every other screen gets 320x50, so a phone-sized screen
        // loads 320x50.
        val adSize = if (screenUtils.isLargeScreen) {
            MyTargetView.AdSize.ADSIZE_728x90
        } else {
            MyTargetView.AdSize.ADSIZE_320x50
        }

        adView.setAdSize(adSize)
        adView.setRefreshAd(false)
        adView
    }

    /**
     * Availability is fixed to true and does not track whether the view has loaded.
     */
    override val isAvailable = true

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedBannerAd - onShow() called")
        // Reading viewLazy.value builds the view here if nothing has touched it yet.
        val display = DisplayResult(MyTargetBannerWrapper(viewLazy.value, screenUtils))
        adDisplay.displayEventStream.sendEvent(display)

        return adDisplay
    }
}
