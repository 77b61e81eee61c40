/*
 * Puts the banner into an app-supplied ViewGroup and takes it out again; showBanner ignores its
 * activity, and onBannerAdded does nothing.
 */
package ad.mediation

import android.app.Activity
import android.view.ViewGroup
import com.fyber.fairbid.ads.banner.internal.BannerView

/**
 * Places the banner in the app's own container.
 */
class BannerContainer(private val container: ViewGroup) : BannerLifecycleListener {
    override fun showBanner(bannerView: BannerView, activity: Activity) {
        container.addView(bannerView)
    }

    override fun onBannerAdded(bannerView: BannerView) = Unit

    override fun removeBanner(bannerView: BannerView) {
        container.removeView(bannerView)
    }
}
