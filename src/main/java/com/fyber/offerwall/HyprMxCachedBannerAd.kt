package com.fyber.offerwall

import android.app.Activity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.banner.HyprMXBannerSize
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.placement.Placement
import mediation.AdsCache
import ad.mediation.AbstractAd
import mediation.HyprMxBannerViewFactory
import ad.mediation.ScreenUtils
import java.util.concurrent.ExecutorService

/**
 * A cached ad for HyprMX Banners.
 * @param hyprMXWrapper The wrapper for the HyprMX components.
 * @param activity A reference to an [Activity] that will be given to the system to create the
 * ad views.
 * @param placementName The name of the HyprMX placement.
 * @param uiThreadExecutorService A reference to an executor service that schedules tasks
 * to run in the app's UI thread.
 * @param adsCache A reference to the [AdsCache].
 * @param screenUtils A reference to a [ScreenUtils] implementation to determine device size.
 * @param adDisplay An [AdDisplay] instance to signal events from this ad
 * (show events and others pertaining to this ad's lifecycle).
 */
class HyprMxCachedBannerAd(
    private val hyprMXWrapper: HyprmxInitializer,
    private val activity: Activity,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val placementName: String,
    private val uiThreadExecutorService: ExecutorService,
    private val adsCache: AdsCache,
    private val screenUtils: ScreenUtils,
    private val hyprMXBannerViewFactory: HyprMxBannerViewFactory,
    val adDisplay: AdDisplay
) : AbstractAd() {
    /**
     * Always reports availability, whether or not a banner has loaded; readiness is checked in
     * show() instead.
     */
    override val isAvailable: Boolean = true

    /**
     * Set on the UI thread inside load(), so it stays null until that queued task runs; show()
     * treats null as not ready.
     */
    var bannerHolder : HyprMxBannerHolder? = null


    fun load() {
        Logger.debug("HyprMXCachedBannerAd - load() triggered")

        // The placement lookup, view creation, listener wiring and loadAd all run on the UI
        // thread, since the banner view is an Android view.
        uiThreadExecutorService.execute {
            //create placement
            val placement = hyprMXWrapper.hyprMX.getPlacement(placementName)

            //Create a Banner View, sized as a leaderboard on tablets
            val bannerView =  
                HyprMXBannerView(
                    activity,
                    null,
                    placementName,
                    when (screenUtils.isLargeScreen) {
                        // Tablets get a 728x90 custom size; every other device gets 320x50.
                        true -> HyprMXBannerSize.HyprMXAdSizeCustom(728, 90)

                        false -> HyprMXBannerSize.HyprMXAdSizeCustom(320, 50)
                    }
                )   

            //Create callbackListener for HyprMXBannerView
            bannerView.listener = HyprMxBannerListener(this, placement)

            //Create a bannerHolder and assign bannerView to it.
            bannerHolder = HyprMxBannerHolder(bannerView)

            //LoadsAd into bannerView
            bannerView.loadAd()

        }

    }

    override fun show(): AdDisplay {
        Logger.debug("HyprMXCachedBannerAd - show() triggered")
        // The placement is dropped from the shared cache before display, so a later request for
        // this placement does not reuse this ad.
        AdsCache.placementCache.remove(placementName)
        uiThreadExecutorService.execute {
            // If show() is called before the load task has created the holder, a NOT_READY result
            // is sent instead of a displayable.
            bannerHolder?.let {
                DisplayResult(it)
            }?.also { adDisplay.displayEventStream.sendEvent(it) } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        // Returned at once; the display result arrives later on the event stream, after the UI
        // task runs.
        return adDisplay
    }
}
