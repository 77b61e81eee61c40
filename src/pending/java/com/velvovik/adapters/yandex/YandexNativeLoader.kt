/*
 * Requests a Yandex native ad and presents it as a banner view. The request carries the user's
 * age, gender and location when they are known. When the ad loads, this object becomes its event
 * listener, and view creation is posted to the main thread after a short delay. The companion
 * wraps the ad in YandexNativeAd and rejects it when it is taller than the slot.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import android.view.View
import com.velvovik.mediation.BannerAgent
import com.velvovik.sdk.base.Threads
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import q.AdManagerBuilder

internal class YandexNativeLoader(placementId: String) : BannerAgent(placementId),
    NativeAdLoadListener, NativeAdEventListener {

    init {
        setWaitForPayments(true)
    }

    override var view: View? = null

    override fun disposeAd() {
        super.disposeAd()
        view = null
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        YandexAdHelper.reportLoadError(this, error)
    }

    override fun onAdLoaded(ad: NativeAd) {
        // The listener is set at load time, so impressions from this ad reach onImpression.
        ad.setNativeAdEventListener(this)

        // Context is read here, before the delayed task is posted.
        val context = context
        Threads.postOnMainDelayed(10) {
            createNativeView(ad, context, this)
        }
    }

    override fun onImpression(data: ImpressionData?) {
        YandexAdHelper.reportImpression(this, data)
    }

    override fun onLeftApplication() {
    }

    override fun onReturnedToApplication() {
    }

    override fun onRequestMainThread() {
        val configuration = NativeAdRequestConfiguration.Builder(placementId)
            .setShouldLoadImagesAutomatically(true)

        AdManagerBuilder.userInfo.let {
            if (it.age > 0) {
                // Only a positive age is sent, so 0 or negative means unknown.
                configuration.setAge(it.age.toString())
            }
            // Gender 1 is sent as male and 2 as female; any other value leaves gender unset.
            if (it.gender == 1) {
                configuration.setGender("male")
            } else if (it.gender == 2) {
                configuration.setGender("female")
            }
            it.location?.let { location ->
                configuration.setLocation(location)
            }
        }

        val loader = NativeAdLoader(context)
        loader.setNativeAdLoadListener(this)
        loader.loadAd(configuration.build())
    }

    override fun requestAd() {
        requestMainThread()
    }

    companion object {
        private fun createNativeView(
            ad: NativeAd,
            context: Context,
            loader: YandexNativeLoader
        ) {
            val adBase = YandexNativeAd(ad, context)
            // The ad is rejected when it is taller than the slot; for example, an adHeight of 300
            // against a size height of 250 fails the load.
            if (adBase.adHeight > loader.size.height) {
                loader.onAdFailedToLoad(
                    "An ad has been loaded that does not meet the requirements for display",
                    0,
                    10_000
                )
            } else {
                loader.view = adBase.createView(loader, loader.size)
                loader.view
            }
        }
    }
}
