/*
 * Wraps an AppLovin view; its dp size is scaled by the density read once at construction and
 * rounded to pixels, and destroying the banner destroys the view.
 */
package ad.mediation

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.fyber.fairbid.common.banner.BannerWrapper

/**
 * An AppLovin banner view as the SDK's banner, sized as the view was created.
 */
internal class BannerDisplayable(private val adView: AppLovinAdView) : BannerWrapper {
    private val density = adView.resources.displayMetrics.density

    override fun canRefresh() = true

    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        adView.destroy()
        return true
    }

    override fun getAdHeight() = (adView.size.height * density + 0.5f).toInt()

    /**
     * A 320 dp width at density 1.5 gives 480 + 0.5 = 480.5, which truncates to 480.
     */
    override fun getAdWidth() = (adView.size.width * density + 0.5f).toInt()

    override fun getRealBannerView(): View = adView

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
