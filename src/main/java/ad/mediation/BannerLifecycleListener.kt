package ad.mediation

import android.app.Activity
import com.fyber.fairbid.ads.banner.internal.BannerView

/**
 * Puts a banner on screen: showBanner places the banner's view, onBannerAdded follows when an ad
 * is in it, removeBanner takes it off the screen.
 */
interface BannerLifecycleListener {
    /**
     * Comes before onBannerAdded; removeBanner undoes it.
     */
    fun showBanner(bannerView: BannerView, activity: Activity)

    fun onBannerAdded(bannerView: BannerView)

    fun removeBanner(bannerView: BannerView)
}
