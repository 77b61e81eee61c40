/*
 * Loads a Unity Ads banner for one placement and hands it out for display. fetchBanner needs a
 * foreground activity. On the UI executor it builds the BannerView, attaches a UnityBannerListener
 * that completes the fetch future, and starts loading. show reports the stored view, or NOT_READY,
 * on the display stream.
 */
package ad.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.concurrent.ExecutorService

class UnityBannerCachedAd(
    val placementId: String,
    val screenUtils: ScreenUtils,
    val activityProvider: ActivityProvider,
    val uiThreadExecutorService: ExecutorService,
    val adDisplay: AdDisplay
) : AbstractAd() {


    private var bannerView: BannerView? = null

    private fun createBannerView(
        cachedAd: UnityBannerCachedAd,
        activity: Activity,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        // The size is chosen from ScreenUtils.isLargeScreen: 728x90 on large screens, 320x50
        // otherwise.
        val unityBannerSize = if (cachedAd.screenUtils.isLargeScreen) UnityBannerSize(728, 90)
        else UnityBannerSize(320, 50)
        val bannerView = BannerView(activity, cachedAd.placementId, unityBannerSize)
        bannerView.setListener(UnityBannerListener(fetchResult, cachedAd))
        bannerView.load()
        // The view is stored right after load() starts, so isAvailable turns true even if the load
        // later fails.
        cachedAd.bannerView = bannerView
    }

    fun fetchBanner(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("UnityAdsBannerCachedAd - load() called")
        val activity = activityProvider.foregroundActivity
        if (activity != null) {
            // The view is created and loaded on the UI thread, and fetchBanner returns before the
            // fetch completes.
            uiThreadExecutorService.execute {
                this@UnityBannerCachedAd.createBannerView(this@UnityBannerCachedAd, activity, fetchResult)
            }
        } else {
            // Without a foreground activity the future fails at once with INTERNAL, and no view is
            // created.
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(RequestFailure.INTERNAL, "No activity")
                )
            )
        }
    }

    override val isAvailable: Boolean
        get() = bannerView != null

    override fun show(): AdDisplay {
        Logger.debug("UnityAdsBannerCachedAd - show() called")
        val adDisplay = adDisplay
        val bannerContainer: BannerView? = bannerView
        // The field is read once into a local, so the null check and the wrapper see the same
        // view.
        if(bannerContainer != null) {
            val bannerWrapper = UnityBannerWrapper(bannerContainer, screenUtils)
            adDisplay.displayEventStream.sendEvent(DisplayResult(bannerWrapper))
        } else {
            // The same AdDisplay is returned in both branches; only the event sent differs.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }


}
