/*
 * Adapts a Chartboost Banner to the banner mediation base class for one location. requestAd
 * creates a banner sized from sizeId, then either reports loaded at once if it is cached or starts
 * caching, with the cache callback routed through reportCacheError. The next resume shows the
 * banner once. A show marks an impression as pending, and impressionComplete clears the banner's
 * cache only while that mark is set, which disposeAd also triggers before dropping the view.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.velvovik.mediation.BannerMediationAd
import com.yandex.mobile.ads.nativeads.NativeAdException

class ChartboostBannerAdapter(
    location: String, private val mediation: Mediation?
) : BannerMediationAd(location), BannerCallback {

    private var bannerView: Banner? = null
    private var showPending = false
    private var loadRequested = false

    fun setView(value: Banner?) {
        bannerView = value
    }

    override val view: Banner?
        get() = bannerView

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        impressionComplete()
        setView(null)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? Banner)?.detach()
    }

    override fun impressionComplete() {
        if (showPending) {
            showPending = false
            view?.clearCache()
        }
    }

    private fun resolveBannerSize(): Banner.BannerSize {
        // sizeId 1 maps to leaderboard, 2 maps to medium, and any other value, including 0, maps
        // to standard.
        return when (sizeId) {
            1 -> Banner.BannerSize.LEADERBOARD
            2 -> Banner.BannerSize.MEDIUM
            else -> Banner.BannerSize.STANDARD
        }
    }

    override fun requestAd() {
        loadRequested = true
        val bannerView = Banner(context.applicationContext, placementId, resolveBannerSize(), this, mediation)
        setView(bannerView)
        if (bannerView.isCached()) onAdLoaded()
        else bannerView.cache()
    }

    override fun onAdClicked(event: ClickEvent, e: ClickError?) {
        // A click failure only logs a warning, and no click is reported.
        if (e == null) {
            onAdClicked()
        }else warning("Ad Click failed: " + e.code.name)
    }

    override fun onAdLoaded(event: CacheEvent, e: CacheError?) {
        // The creative id is recorded from the cache event even when e reports a failure.
        creativeIdentifier = event.adID
        reportCacheError(e)
    }

    override fun onAdRequestedToShow(event: ShowEvent) = Unit

    override fun onAdShown(event: ShowEvent, e: ShowError?) {
        if (e != null) {
            warning("Show failed: " + e.code.name)
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        creativeIdentifier = event.adID
    }

    @Throws(NativeAdException::class)
    override fun resume() {
        super.resume()
        // loadRequested is cleared before show, so repeated resumes show the banner only once per
        // requestAd.
        if (loadRequested) {
            loadRequested = false
            showPending = true
            view?.show()
        }
    }
}
