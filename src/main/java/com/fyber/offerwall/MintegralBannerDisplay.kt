/*
 * Presents a Mintegral banner view to the SDK as a BannerWrapper; pixel sizes come from the
 * banner's dp size and the density of the activity passed in.
 */
package com.fyber.offerwall

import android.app.Activity
import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.internal.ActivityProvider
import com.mbridge.msdk.out.MBBannerView

/** A Mintegral banner view as the SDK's banner, sized as its banner size (dp) on the showing activity. */
internal class MintegralBannerDisplay(
    private val banner: MBBannerView,
    @Suppress("UNUSED_PARAMETER") activityProvider: ActivityProvider,
    activity: Activity
) : BannerWrapper {
    /**
     * The density is read once from the activity at construction, so later changes to that
     * activity's metrics are not seen.
     */
    private val density = activity.resources.displayMetrics.density

    override fun canRefresh() = true

    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        // Releases the Mintegral view and always reports success.
        banner.release()
        return true
    }

    override fun getAdHeight() = (banner.bannerSize.height * density + 0.5f).toInt()

    override fun getAdWidth() = (banner.bannerSize.width * density + 0.5f).toInt()

    override fun getRealBannerView(): View = banner

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
