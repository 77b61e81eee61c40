package com.fyber.offerwall

import com.fyber.fairbid.common.banner.BannerWrapper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal class GamBannerWrapper(
    private val banner: AdView
) : BannerWrapper {

    override fun canRefresh() = true

    /**
     * Always returns true whatever force is, since the view is destroyed either way.
     */
    override fun destroyBanner(force: Boolean) = banner.let {
        it.destroy()
        true // we destroy the ad no matter if the system tells us to or not
    }

    /**
     * With no ad size, AUTO_HEIGHT is returned.
     */
    override fun getAdHeight() = banner.adSize?.getHeightInPixels(banner.context) ?: AdSize.AUTO_HEIGHT

    /**
     * With no ad size the width also falls back to AUTO_HEIGHT.
     */
    override fun getAdWidth() = banner.adSize?.getWidthInPixels(banner.context) ?: AdSize.AUTO_HEIGHT

    override fun getRealBannerView() = banner

    /**
     * False when no ad size is set.
     */
    override fun isUsingFullWidth() = banner.adSize?.isFullWidth ?: false

    override fun isViewAvailable() = banner != null

    // Unused in this Adapter
    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
    }
}
