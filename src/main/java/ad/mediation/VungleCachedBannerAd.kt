/*
 * Loads and shows a Vungle banner for one instance, either as a regular placement or from
 * programmatic markup. Loading runs on the given executor and reports through BannerLoadCallback
 * into the fetch future. The markup field set by loadPmn decides which Banners overloads the load
 * and show paths use. show posts banner creation to the main thread and at once returns the
 * AdDisplay. The banner view, or NOT_READY, arrives on that AdDisplay later.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners

import java.util.concurrent.ExecutorService

class VungleCachedBannerAd(
    private val instanceId: String,
    private val bannerAdConfig: BannerAdConfig,
    private val executor: ExecutorService,
    private val adDisplay: AdDisplay
) : AbstractAd() {

    /**
     * Stays null on the regular path; loadPmn sets it, and loadPmnBanner and showBanner later read
     * it to pick the markup overloads.
     */
    private var markup: String? = null

    /**
     * Forwards a banner click to the AdDisplay click stream.
     */
    fun onClick() {
        Logger.debug("VungleCachedBannerAd - onClick() triggered")
        adDisplay.clickEventStream.sendEvent(true)
    }

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("VungleCachedBannerAd - load() called")
        val bannerLoadCallback = BannerLoadCallback(this, fetchResult)
        // Banners.loadBanner runs on the executor rather than the caller's thread, and the outcome
        // arrives later through the callback.
        executor.execute {
            VungleCachedBannerAd.loadBanner(this, bannerLoadCallback)
        }
    }

    fun loadPmn(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("VungleCachedBannerAd - loadPmn() called. PMN = $pmnAd")
        val bannerLoadCallback = BannerLoadCallback(this, fetchResult)
        // Markup is stored before the check, so an empty markup stays in the field even when the
        // load is rejected.
        markup = pmnAd.markup

        // Null or empty markup fails the fetch at once with an internal failure and never reaches
        // the executor.
        if (markup.isNullOrEmpty()) {
            Logger.debug("VungleCachedBannerAd - markup is null.")

            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "PMN markup is null"
                    )
                )
            )

            return
        }

        executor.execute {
            VungleCachedBannerAd.loadPmnBanner(this, bannerLoadCallback)
        }
    }

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedBannerAd - show() called")

        // Banner creation is submitted to the main thread and show returns without waiting, so
        // callers see the result only on displayEventStream.
        MainThreadExecutor.get().submit({
            VungleCachedBannerAd.showBanner(this, adDisplay)
        }, true)

        return adDisplay
    }

    /**
     * Always reports available; whether a banner can actually be produced is known only in
     * showBanner, which sends NOT_READY when it cannot.
     */
    override val isAvailable: Boolean get() = true

    companion object {
        @JvmStatic
        private fun showBanner(
            cachedBannerAd: VungleCachedBannerAd,
            adDisplay: AdDisplay
        ) {
            with(cachedBannerAd) {
                // With markup present, the markup overload of Banners.getBanner is used; without
                // it, the plain instance overload is used.
                val vungleBanner = markup.let {
                    if (it == null) Banners.getBanner(
                        instanceId,
                        bannerAdConfig,
                        BannerEventListener(this)
                    ) else Banners.getBanner(
                        instanceId, it, bannerAdConfig,
                        BannerEventListener(this)
                    )
                }

                // A null banner from Vungle is reported as NOT_READY rather than as an error. A
                // non-null one is wrapped and sent as a successful display.
                if (vungleBanner != null) {
                    val vunglePmnAd = VungleBannerWrapper(vungleBanner)
                    val displayResult = DisplayResult(vunglePmnAd)
                    adDisplay.displayEventStream.sendEvent(displayResult)
                    vungleBanner.disableLifeCycleManagement(true)
                } else adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }

        @JvmStatic
        private fun loadBanner(cachedBannerAd: VungleCachedBannerAd, listener: BannerLoadCallback) {
            with(cachedBannerAd) {
                Banners.loadBanner(instanceId, bannerAdConfig, listener)
            }
        }

        @JvmStatic
        private fun loadPmnBanner(cachedBannerAd: VungleCachedBannerAd, listener: BannerLoadCallback) {
            with(cachedBannerAd) {
                // Reads markup when the executor runs the task, after loadPmn has stored it and
                // checked it is not empty.
                Banners.loadBanner(instanceId, markup, bannerAdConfig, listener)
            }
        }
    }
}
