/*
 * Wraps a lazily built AdView as a cached banner. load and loadPmn attach an AdMobBannerListener
 * that completes the given fetch future, then issue the request on the UI executor. show pushes
 * the view, wrapped in GamBannerWrapper, onto the display event stream. loadPmn also passes the
 * PMN markup as the ad string, and fails the future at once when that markup is null or empty. The
 * view's size, ad unit and background are fixed on the first access.
 */
package com.fyber.offerwall

import ad.mediation.AbstractAd
import ad.mediation.ScreenUtils
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.concurrent.ExecutorService

class AdMobCachedBannerAd(
    networkInstanceId: String,
    private val activity: Activity,
    private val bannerOptions: InternalBannerOptions?,
    private val screenUtils: ScreenUtils,
    private val uiExecutor: ExecutorService,
    override val adDisplay: AdDisplay
) : AbstractAd(), CachedBannerAd2 {

    /**
     * Kotlin's default lazy is synchronized, so a first access from load and one from show still
     * build a single view. Its size comes from AdUtils using the activity, the screen utilities
     * and the optional banner options.
     */
    private val adView by lazy {
        AdView(activity).apply {
            adSize = AdUtils.getBannerAdSize(activity, screenUtils, bannerOptions)
            adUnitId = networkInstanceId
            setBackgroundColor(Color.TRANSPARENT)
            // layoutDirection only exists from API 17, so older devices skip it; otherwise the
            // banner follows its parent's direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutDirection = View.LAYOUT_DIRECTION_INHERIT
            }
        }
    }

    override val isAvailable: Boolean =
            true

    fun load(
        adRequestBuilder: AdRequest.Builder,
        fetchResult: SettableFuture<DisplayableFetchResult>,
    ) {
        Logger.debug("AdMobCachedBannerAd - load() called")
        // The listener is replaced before each load, so this call's fetch future receives the
        // outcome rather than one from an earlier load.
        adView.adListener = AdMobBannerListener(this, fetchResult)
        // loadAd runs on the UI executor, while the listener is set on the calling thread before
        // the task is queued.
        uiExecutor.execute {
            adView.loadAd(
                adRequestBuilder.build()
            )
        }
    }

    fun loadPmn(
        adRequestBuilder: AdRequest.Builder,
        pmnAd: PMNAd,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        Logger.debug("AdMobCachedBannerAd - loadPmn() called. PMN = $pmnAd")
        // Both null and empty markup fail the fetch with INTERNAL, without touching the view or
        // the executor.
        if (!pmnAd.markup.isNullOrEmpty()) {
            adView.adListener = AdMobBannerListener(this, fetchResult)
            adRequestBuilder.setAdString(pmnAd.markup)
            uiExecutor.execute {
                adView.loadAd(
                    adRequestBuilder.build()
                )
            }
        } else {
            Logger.debug("AdMobCachedBannerAd - markup is null.")
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "PMN markup is null")))
        }
    }

    /**
     * Emits the view whether or not a load has completed, and returns the same AdDisplay so the
     * caller can observe later events.
     */
    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedBannerAd - onShow() called")
        adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                GamBannerWrapper(adView)
            )
        )
        return adDisplay
    }
}
