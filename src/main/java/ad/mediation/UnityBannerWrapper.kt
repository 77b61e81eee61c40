package ad.mediation

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.unity3d.services.banners.BannerView

/**
 * Wraps a Unity Ads [BannerView] in a [BannerWrapper]; its size is the one the view was created
 * with: 728x90 dp on large screens, 320x50 dp otherwise.
 */
internal class UnityBannerWrapper(private val bannerView: BannerView, private val screenUtils: ScreenUtils) : BannerWrapper {
    override fun canRefresh() = true

    /**
     * Always true: the destroy is taken as done.
     */
    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        bannerView.destroy()
        return true
    }

    /**
     * Must match the size the view was created with: 90 dp tall on large screens, 50 dp otherwise.
     */
    override fun getAdHeight() = screenUtils.dpToPx(if (screenUtils.isLargeScreen) 90 else 50)

    override fun getAdWidth() = screenUtils.dpToPx(if (screenUtils.isLargeScreen) 728 else 320)

    override fun getRealBannerView(): View = bannerView

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
