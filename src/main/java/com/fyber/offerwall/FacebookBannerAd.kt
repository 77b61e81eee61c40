/*
 * Wraps a loaded Meta AdView so that showing it sends one display result carrying a BannerWrapper
 * over the view, then returns the same AdDisplay it was built with; the wrapper reports a 50 dp
 * height converted by ScreenUtils and the full screen width in pixels.
 */
package com.fyber.offerwall

import ad.mediation.AbstractAd
import ad.mediation.ScreenUtils
import android.view.View
import com.facebook.ads.AdView
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult

/** A loaded Meta banner (50 dp high, full width); its show hands the view over as the SDK's banner. */
class FacebookBannerAd(val adView: AdView, private val screenUtils: ScreenUtils, val adDisplay: AdDisplay) : AbstractAd() {
    override val isAvailable = true

    override fun show(): AdDisplay {
        adDisplay.displayEventStream.sendEvent(DisplayResult(object : BannerWrapper {
            override fun canRefresh() = true

            override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
                adView.destroy()
                return true
            }

            override fun getAdHeight() = screenUtils.dpToPx(BANNER_HEIGHT)

            // The width is the screen width in pixels, taken from the view's context, not the ad's
            // own size.
            override fun getAdWidth() = adView.context.resources.displayMetrics.widthPixels

            override fun getRealBannerView(): View = adView

            override fun isViewAvailable() = true

            override fun isUsingFullWidth() = true

            // Size changes are never reported; the listener is dropped.
            override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
        }))
        return adDisplay
    }

    companion object {
        const val BANNER_HEIGHT = 50
    }
}
