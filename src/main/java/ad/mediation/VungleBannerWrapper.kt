/*
 * Adapts a VungleBanner view to the BannerWrapper interface. The banner itself is returned as the
 * real view and sized to wrap content in both directions. It is rendered once attached to a view
 * and destroyed on request.
 */
package ad.mediation

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import com.vungle.warren.VungleBanner

class VungleBannerWrapper(val banner: VungleBanner) : BannerWrapper {
    override fun getAdWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getAdHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getRealBannerView(): View {
        return banner
    }

    /**
     * fullDestroy is ignored, and the banner is destroyed the same way in both cases, with true
     * returned each time.
     */
    override fun destroyBanner(fullDestroy: Boolean): Boolean {
        banner.destroyAd()
        return true
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener) {}

    override fun isViewAvailable(): Boolean {
        return banner != null
    }

    override fun canRefresh(): Boolean {
        return true
    }

    override fun onBannerAttachedToView() {
        banner.renderAd()
    }

    override fun isUsingFullWidth(): Boolean {
        return false
    }
}
