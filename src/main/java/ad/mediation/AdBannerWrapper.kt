/*
 * Adapts a possibly null BannerAd to the BannerWrapper contract. Refresh and size queries go to
 * the ad and return false or 0 when there is no ad. The container view, not the ad, is what
 * getRealBannerView returns.
 */
package ad.mediation

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import marketplace.BannerAd

/**
 * Wraps a [BannerAd] and its container view in a [BannerWrapper].
 */
internal class AdBannerWrapper(private val banner: BannerAd?, private val bannerContainerView: BannerContainerView) : BannerWrapper {
    /**
     * Holds whatever listener setSizeChangeListener last received. Being internal, it can be read
     * by other code in the module.
     */
    internal var sizeChangeListener: BannerWrapper.OnSizeChangeListener? = null

    /**
     * Indicates if this banner is to be refreshed automatically
     */
    override fun canRefresh(): Boolean {
        return banner?.canRefresh() ?: false
    }

    /**
     * Destroys the banner object
     */
    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        // Returns true even when banner is null and nothing was destroyed, and isQuickDestroy is
        // not consulted.
        banner?.destroy()
        return true
    }

    override fun getAdHeight(): Int {
        return banner?.adHeight ?: 0
    }

    override fun getAdWidth(): Int {
        return banner?.adWidth ?: 0
    }

    override fun getRealBannerView(): View {
        return bannerContainerView
    }

    override fun isViewAvailable(): Boolean {
        // Availability depends only on whether an ad was supplied, not on the state of the
        // container view.
        return banner != null
    }

    override fun setSizeChangeListener(sizeChangeListener: BannerWrapper.OnSizeChangeListener?) {
        this.sizeChangeListener = sizeChangeListener
    }

    override fun isUsingFullWidth(): Boolean {
        return true
    }

}
