/*
 * Loads AppLovin interstitials through the ad service and keeps the received ad in loadedAd.
 * showAd builds a new AppLovinInterstitialAd for the given activity on each call, attaches this
 * for click and display callbacks and renders the stored ad. Load errors go to reportLoadError,
 * and disposeAd clears the stored ad.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationAgent

class AppLovinInterstitialAdapter(
    zone: String,
    private val sdk: AppLovinSdk
) : MediationAgent(zone), AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener {

    private var loadedAd: AppLovinAd? = null

    /**
     * Needs both the superclass cache state and a stored ad, so it turns false after disposeAd.
     */
    override fun isAdCached(): Boolean =
        super.isAdCached() && loadedAd != null

    override fun requestAd() {
        // Without a placementId the ad is picked by the INTERSTITIAL size; with one, by zone id.
        if (placementId.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(placementId, this)
        }
    }

    override fun adClicked(ad: AppLovinAd) {
        onAdClicked()
    }

    override fun adDisplayed(ad: AppLovinAd) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd) {
        onAdClosed()
    }

    override fun adReceived(ad: AppLovinAd) {
        loadedAd = ad
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        reportLoadError(this, errorCode)
    }

    override fun showAd(activity: Activity) {
        val loaded = loadedAd
        // No stored ad means nothing has loaded or it was disposed, so the show is refused.
        if (loaded == null) {
            onAdNotReadyToShow()
            return
        }
        val interstitial = AppLovinInterstitialAd.create(sdk, activity)
        interstitial.setAdClickListener(this)
        interstitial.setAdDisplayListener(this)
        // The stored ad is kept after showing; only disposeAd clears it.
        interstitial.showAndRender(loaded)
    }

    override fun disposeAd() {
        super.disposeAd()
        loadedAd = null
    }

}
