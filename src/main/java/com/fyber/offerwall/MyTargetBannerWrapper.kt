/*
 * Presents a myTarget banner view to the SDK as a BannerWrapper, with pixel sizes converted from
 * its dp ad size by ScreenUtils.
 */
package com.fyber.offerwall

import ad.mediation.ScreenUtils
import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.my.target.ads.MyTargetView

/** A myTarget banner view as the SDK's banner, sized as its ad size (dp). */
internal class MyTargetBannerWrapper(private val view: MyTargetView, private val screenUtils: ScreenUtils) : BannerWrapper {
    override fun canRefresh() = true

    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        view.destroy()
        return true
    }

    /**
     * The ad size is read from the view on every call, so a size the view takes later is reflected
     * here.
     */
    override fun getAdHeight() = screenUtils.dpToPx(view.adSize.height)

    override fun getAdWidth() = screenUtils.dpToPx(view.adSize.width)

    override fun getRealBannerView(): View = view

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
