/*
 * Exposes an InMobi banner through its host frame: the frame is the view the SDK places, while the
 * sizes come from the banner's own layout params.
 */
package ad.mediation

import android.view.View
import android.widget.FrameLayout
import com.fyber.fairbid.common.banner.BannerWrapper
import com.inmobi.ads.InMobiBanner

/**
 * An InMobi banner in the frame sized for it, as the SDK's banner.
 */
internal class InMobiBannerDisplay(private val banner: InMobiBanner, private val bannerFrame: FrameLayout) : BannerWrapper {
    override fun canRefresh() = true

    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        banner.destroy()
        bannerFrame.removeAllViews()
        return true
    }

    /**
     * Returns 0 when the banner has no layout params; a MATCH_PARENT or WRAP_CONTENT value would
     * come back as a negative number.
     */
    override fun getAdHeight() = banner.layoutParams?.height ?: 0

    override fun getAdWidth() = banner.layoutParams?.width ?: 0

    override fun getRealBannerView(): View = bannerFrame

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
