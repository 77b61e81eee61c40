/*
 * Presents an Ogury banner view to the SDK as a BannerWrapper, converting its ad size to pixels
 * with the view's display density.
 */
package com.fyber.offerwall

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.ogury.ed.OguryBannerAdView

/** An Ogury banner view as the SDK's banner, sized as its ad size. */
internal class OguryBannerDisplayResult(private val bannerView: OguryBannerAdView) : BannerWrapper {
    private val density = bannerView.resources.displayMetrics.density

    override fun canRefresh() = true

    /**
     * Destroys the view and always reports success.
     */
    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        bannerView.destroy()
        return true
    }

    /**
     * Rounds half up: 320 units at density 1.5 give 480 + 0.5, truncated to 480 px.
     */
    override fun getAdHeight() = (bannerView.adSize.height * density + 0.5f).toInt()

    override fun getAdWidth() = (bannerView.adSize.width * density + 0.5f).toInt()

    override fun getRealBannerView(): View = bannerView

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
