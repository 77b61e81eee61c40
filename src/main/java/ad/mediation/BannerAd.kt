/*
 * Wraps an AppLovin banner view so the mediation layer can fetch and show it, doing all view work
 * on the executor passed in as the UI-thread executor. The view is created from the init block,
 * loaded by load() and handed over by show(). The view lives in the bannerView field, which these
 * three queued tasks share. If the executor runs tasks in the order they were submitted, the view
 * exists before loading starts.
 */
package ad.mediation

import android.app.Activity
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

internal class BannerAd(
    val instanceId: String,
    activity: Activity,
    deviceUtils: ScreenUtils,
    appLovinSdk: AppLovinSdk,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    val uiThreadExecutorService: ExecutorService,
    val adDisplay: AdDisplay,
    val bannerAdFactory: BannerFactory
) : AbstractAd() {

    /**
     * Stays null until the queued creation task has run. Both loading and display check it before
     * use.
     */
    var bannerView: AppLovinAdView? = null

    /**
     * Chosen once at construction: a large screen gets LEADER, and any other screen gets BANNER.
     */
    val bannerSize = if (deviceUtils.isLargeScreen) {
        AppLovinAdSize.LEADER
    } else {
        AppLovinAdSize.BANNER
    }

    /**
     * The view is created off the caller's thread. Code that reads bannerView straight after
     * construction can still see null.
     */
    init {
        uiThreadExecutorService.execute { createBannerView(appLovinSdk, activity) }
    }
    private fun loadBannerView() {
        val ad = bannerView
        // One AppLovinBannerListener bound to this ad receives the load, click and display
        // callbacks before the next ad is requested.
        if (ad != null) {
            ad.run {
                val listener = AppLovinBannerListener(this@BannerAd)
                setAdLoadListener(listener)
                setAdClickListener(listener)
                setAdDisplayListener(listener)
                loadNextAd()
            }
        } else {
            // With no view to load, the fetch completes at once as a CONFIGURATION_ERROR failure
            // instead of waiting for a callback.
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No banner ad"
                    )
                )
            )
        }
    }

    private fun createBannerView(appLovinSdk: AppLovinSdk, activity: Activity) {
        bannerView = bannerAdFactory.createAdView(
            instanceId, appLovinSdk, bannerSize, activity
        )
    }

    fun load() {
        uiThreadExecutorService.execute { loadBannerView() }
    }

    /**
     * Reports true at all times, even before a view exists or anything has loaded.
     */
    override val isAvailable get() = true

    /**
     * Returns the shared AdDisplay at once. The display result is sent on it later, from the
     * UI-thread executor.
     */
    override fun show(): AdDisplay {
        uiThreadExecutorService.execute { displayBanner(adDisplay) }
        return adDisplay
    }

    private fun displayBanner(adDisplay: AdDisplay) {
        // A missing view produces DisplayResult.NOT_READY rather than an exception.
        bannerView?.let { ad ->
            val displayable = BannerDisplayable(ad)
            val displayResult = DisplayResult(displayable)
            adDisplay.displayEventStream.sendEvent(displayResult)
        } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    }

    /**
     * Lets the view construction be swapped out, for example in tests.
     */
    interface BannerFactory {
        fun createAdView(
            instanceId: String, appLovinSdk: AppLovinSdk, bannerSize: AppLovinAdSize, activity: Activity
        ): AppLovinAdView
    }

    class DefaultBannerFactory : BannerFactory {

        override fun createAdView(
            instanceId: String, appLovinSdk: AppLovinSdk, bannerSize: AppLovinAdSize, activity: Activity
        ): AppLovinAdView {
            return AppLovinAdView(
                appLovinSdk, bannerSize, instanceId, activity
            )
        }
    }
}
