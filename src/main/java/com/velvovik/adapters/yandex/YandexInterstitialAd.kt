/*
 * Loads and shows a Yandex interstitial. The loader reports to this object, which keeps the loaded
 * ad, and isAdCached holds true only while that ad is kept. showAd registers this object for
 * show-time events just before showing. Dismissal maps to onAdClosed, and impressions report
 * revenue.
 */
package com.velvovik.adapters.yandex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

internal class YandexInterstitialAd(placementId: String) : MediationAgent(placementId),
    InterstitialAdLoadListener, InterstitialAdEventListener {

    init {
        isWaitForPayments = true
        // With this set to false, the ad is not meant to be shown while the network is down.
        isShowWithoutNetwork = false
    }

    private var interstitialAd: InterstitialAd? = null

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd = null
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && interstitialAd != null
    }

    override fun onAdDismissed() {
        return onAdClosed()
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        // The ad is stored before the base onAdLoaded runs, so isAdCached is already true when
        // that call runs.
        interstitialAd = ad
        onAdLoaded()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        with(YandexAdsUtils) { reportLoadError(error) }
    }

    override fun onAdFailedToShow(error: AdError) {
        showFailed(error.description)
    }

    override fun onAdImpression(data: ImpressionData?) {
        with(YandexAdsUtils) { reportRevenue(data) }
    }

    override fun onRequestMainThread() {
        val loader = InterstitialAdLoader(context)
        loader.setAdLoadListener(this)
        loader.loadAd(YandexAdsUtils.createRequestConfiguration(placementId))
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        val ad = interstitialAd
        if (ad == null) {
            // This covers a show after disposeAd or before any load, when no ad is held.
            onAdNotReadyToShow()
        } else {
            ad.setAdEventListener(this)
            ad.show(activity)
        }
    }
}
