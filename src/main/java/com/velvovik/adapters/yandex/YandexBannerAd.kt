/*
 * Shows a Yandex inline banner inside the mediation banner slot. Each request destroys the
 * previous BannerAdView, then builds a new one sized from size and registers this object as its
 * listener. Yandex callbacks then report load errors and revenue. Every path that drops a view
 * sends it through destroyMainThread, which detaches the listener and destroys the view.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import android.view.View
import com.velvovik.mediation.BannerMediationAd
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

internal class YandexBannerAd(placementId: String) : BannerMediationAd(placementId),
    BannerAdEventListener {

    init {
        isWaitForPayments = true
    }

    override var view: BannerAdView? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        destroyMainThread(view)
        view = null
        with(YandexAdsUtils) { reportLoadError(error) }
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            // The listener is cleared before destroy so the dead view no longer calls back into
            // this object.
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }

    override fun onImpression(data: ImpressionData?) {
        with(YandexAdsUtils) { reportRevenue(data) }
    }

    override fun onLeftApplication() {
    }

    override fun onReturnedToApplication() {
    }

    override fun onRequestMainThread() {
        try {
            view?.let {
                it.setBannerAdEventListener(null)
                it.destroy()
            }
        } catch (e: Throwable) {
            // A failure while destroying the old view is only logged, so a new request can still
            // go ahead.
            warning("Destroy view: $e")
        }
        view = null

        val context: Context = context
        val adView = BannerAdView(context)
        adView.visibility = View.VISIBLE
        // The view's visibility is read back after being set. If it did not stay VISIBLE, loading
        // stops with an Error before the view is stored.
        if (adView.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
        view = adView

        adView.setAdUnitId(placementId)
        adView.setAdSize(BannerAdSize.inlineSize(context, size.width, size.height))
        adView.setBannerAdEventListener(this)
        adView.layoutParams = createAdaptiveLayout()

        adView.loadAd(YandexAdsUtils.createRequest())
    }

    override fun requestAd() {
        requestMainThread()
    }
}
