/*
 * Fetches an Amazon banner from a bid string and shows it through the ad display. fetchBanner
 * fails programmatic loads at once with a no-fill failure. Otherwise it builds the banner view on
 * the UI executor and returns the fetch future straight away; nothing in this class sets that
 * future on that path. Once the view field is set the ad counts as available, and show wraps the
 * view with the stored size and screen utilities in a display result.
 */
package com.fyber.offerwall

import android.content.Context
import com.amazon.device.ads.DTBAdView
import ad.mediation.ApsApiWrapper
import ad.mediation.ApsBannerWrapper
import ad.mediation.BaseFetchAdapter
import ad.mediation.ScreenUtils
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Fetches a single Amazon banner from bid info; width, height and screenUtils size its banner
 * wrapper.
 */
class ApsBannerAdapter(price: Double,
                       private val bidInfo: String,
                       private val width: Int,
                       private val height: Int,
                       fetchFuture: SettableFuture<DisplayableFetchResult>,
                       private val uiExecutor: ExecutorService,
                       private val context: Context,
                       private val apsWrapper: ApsApiWrapper,
                       private val screenUtils: ScreenUtils,
                       val adDisplay: AdDisplay) :
        BaseFetchAdapter(price, fetchFuture), CachedAd {

    /**
     * This becomes true as soon as the view is assigned, which happens right after fetchAd is
     * called and not when the banner has loaded.
     */
    override val isAvailable: Boolean
        get() = ::bannerView.isInitialized

    override fun show(): AdDisplay {
        adDisplay.displayEventStream.sendEvent(DisplayResult(ApsBannerWrapper(bannerView, width, height, screenUtils)))
        return adDisplay
    }

    /**
     * It is assigned only inside loadBannerView on the UI executor. Reading it earlier, as show
     * would, throws UninitializedPropertyAccessException.
     */
    lateinit var bannerView: DTBAdView

    private fun loadBannerView() {
        val dtbAdViewListener = AmazonBannerListener(this)

        val view = DTBAdView(context, dtbAdViewListener)
        view.fetchAd(bidInfo)
        bannerView = view

    }

    fun fetchBanner(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        if (fetchOptions.isPmnLoad) {
            // Amazon doesn't have programmatic banners
            fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL,
                "AmazonBannerAdapter - Amazon does not have programmatic banners.")))
        } else {
            Logger.debug("AmazonBannerAdapter - load() called")
            // The view is built on the UI executor, so the future returned below comes back before
            // this task has run.
            uiExecutor.execute { loadBannerView() }
        }
        return fetchFuture
    }

}
