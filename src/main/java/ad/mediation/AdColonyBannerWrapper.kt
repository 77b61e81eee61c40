/*
 * Adapts an AdColony view to the BannerWrapper contract: sizes come from the view's own ad size in
 * dp, converted to pixels through ScreenUtils on each call, and destroying the banner destroys the
 * view.
 */
package ad.mediation

import android.view.View
import com.adcolony.sdk.AdColonyAdView
import com.fyber.fairbid.common.banner.BannerWrapper

/**
 * An AdColony banner view as the SDK's banner, sized as it was requested.
 */
internal class AdColonyBannerWrapper(private val adView: AdColonyAdView, private val screenUtils: ScreenUtils) : BannerWrapper {
    override fun canRefresh() = true

    override fun destroyBanner(isQuickDestroy: Boolean) = adView.destroy()

    override fun getAdHeight() = screenUtils.dpToPx(adView.adSize.height)

    override fun getAdWidth() = screenUtils.dpToPx(adView.adSize.width)

    override fun getRealBannerView(): View = adView

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    /**
     * The listener is ignored, so no size change is ever reported.
     */
    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
