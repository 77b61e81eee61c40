/*
 * Wraps an IronSource demand-only banner layout for one instance; sizes come from the layout's
 * size in dp scaled by the screen density, and destroying the banner asks IronSource to destroy
 * that instance's banner.
 */
package ad.mediation

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout

/**
 * An IronSource demand-only banner layout as the SDK's banner, sized as the layout was created.
 */
internal class BannerDisplay(private val bannerLayout: ISDemandOnlyBannerLayout, private val instance: String) : BannerWrapper {
    private val density = bannerLayout.resources.displayMetrics.density

    override fun canRefresh() = true

    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        IronSource.destroyISDemandOnlyBanner(instance)
        return true
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: a 50 dp height at density 2.75
     * gives 137.5 + 0.5 = 138.
     */
    override fun getAdHeight() = (bannerLayout.size.height * density + 0.5f).toInt()

    override fun getAdWidth() = (bannerLayout.size.width * density + 0.5f).toInt()

    override fun getRealBannerView(): View = bannerLayout

    override fun isViewAvailable() = bannerLayout.bannerView != null

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
