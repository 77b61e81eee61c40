/*
 * Builds one Google Ad Manager banner view on first use and shares it between loading and showing.
 * The view is sized from the banner options and uses the network instance id as its ad unit. load
 * attaches a listener bound to this ad and the fetch future, then requests the ad on the UI
 * executor. show sends that same view, wrapped, through the adDisplay event stream. The view is
 * built on whichever thread first reads it, which in load is the caller's thread.
 */
package com.fyber.offerwall

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import ad.mediation.AbstractAd
import ad.mediation.ScreenUtils
import java.util.concurrent.ExecutorService

class GamCachedBannerAd(
    networkInstanceId: String,
    private val activity: Activity,
    private val bannerOptions: InternalBannerOptions?,
    private val screenUtils: ScreenUtils,
    private val uiExecutor: ExecutorService,
    override val adDisplay: AdDisplay
) :
    AbstractAd(), CachedBannerAd2 {

    /**
     * Lazy, so the view and its size lookup exist only once load or show first reads it.
     */
    private val adView: Lazy<AdView> = lazy {
        AdView(activity).apply {
            setAdSize(AdUtils.getBannerAdSize(activity, screenUtils, bannerOptions))
            adUnitId = networkInstanceId
            setBackgroundColor(Color.TRANSPARENT)
            // layoutDirection needs API level 17 or higher, so older devices keep the view's
            // default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutDirection = View.LAYOUT_DIRECTION_INHERIT
            }
        }
    }

    /**
     * Fixed at true, whether or not a load has finished.
     */
    override val isAvailable: Boolean = true

    fun load(adRequestBuilder: AdManagerAdRequest.Builder, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("GAMCachedBannerAd - load() called")
        val adListener = AdMobBannerListener(this, fetchResult)
        adView.value.adListener = adListener
        // The request builder is built inside the task, so the request is created and loaded on
        // the UI executor's thread.
        uiExecutor.execute {
            adView.value.loadAd(adRequestBuilder.build())
        }
    }

    /**
     * Handles the showing of an ad by the app.
     *
     * @return An [AdDisplay] instance to signal events from this ad
     * (show events and others pertaining to this ad's lifecycle).
     */
    public override fun show(): AdDisplay {
        Logger.debug("GAMCachedBannerAd - onShow() called")
        // Wraps the same view the load filled, so showing before a successful load sends an empty
        // view.
        adDisplay.displayEventStream.sendEvent(DisplayResult(GamBannerWrapper(adView.value)))
        return adDisplay
    }
}
