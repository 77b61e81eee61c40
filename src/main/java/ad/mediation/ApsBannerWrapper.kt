/*
 * Wraps an APS view with the width and height of its requested slot in dp, converting them to
 * pixels on each size call; destroying the banner only detaches the view from its parent.
 */
package ad.mediation

import android.view.View
import com.amazon.device.ads.DTBAdView
import com.fyber.fairbid.common.banner.BannerWrapper

/**
 * An APS banner view as the SDK's banner, sized as its slot was requested (dp).
 */
internal class ApsBannerWrapper(private val view: DTBAdView, private val width: Int, private val height: Int, private val screenUtils: ScreenUtils) : BannerWrapper {
    override fun canRefresh() = true

    /**
     * Returns true even when the view has no ViewGroup parent; in that case the removal is
     * skipped.
     */
    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        return true
    }

    override fun getAdHeight() = screenUtils.dpToPx(height)

    override fun getAdWidth() = screenUtils.dpToPx(width)

    override fun getRealBannerView(): View = view

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
