/*
 * Loads a Pangle interstitial and shows it on demand. The ad is kept in pangleAd only when
 * PangleUtils.bindAd returns true, and only then is onAdLoaded reported. Load errors go to
 * PangleUtils.handleLoadError. isAdCached needs both the base state and a held ad. The interaction
 * listener is attached at show time, and onAdShowed and onAdDismissed become onAdShown and
 * onAdClosed. Disposal only clears the reference, with no destroy call.
 */
package com.velvovik.adapters.pangle

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.velvovik.mediation.MediationAgent

class PangleInterstitialAgent(
    placementId: String
) : MediationAgent(placementId), PAGInterstitialAdLoadListener,
    PAGInterstitialAdInteractionListener, PangleAdHolder {

    override var pangleAd: PangleAd? = null

    override fun disposeAd() {
        super.disposeAd()
        pangleAd = null
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && pangleAd != null
    }

    override fun requestAd() {
        PAGInterstitialAd.loadAd(
            placementId,
            PAGInterstitialRequest(),
            this
        )
    }

    override fun onAdLoaded(ad: PAGInterstitialAd?) {
        if (PangleUtils.bindAd(this, ad)) {
            onAdLoaded()
        }
    }

    override fun onError(code: Int, message: String?) {
        PangleUtils.handleLoadError(this, code, message)
    }

    /**
     * A null ad, or one that is not a PAGInterstitialAd, reports not-ready. Otherwise this agent
     * becomes the listener before show, so the shown and dismissed events reach it.
     */
    override fun showAd(activity: Activity) {
        val ad = pangleAd as? PAGInterstitialAd
        if (ad == null) {
            onAdNotReadyToShow()
        } else {
            ad.setAdInteractionListener(this)
            ad.show(activity)
        }
    }

    // PAGInterstitialAdInteractionListener
    override fun onAdShowed() {
        onAdShown()
    }

    override fun onAdDismissed() {
        onAdClosed()
    }
}
