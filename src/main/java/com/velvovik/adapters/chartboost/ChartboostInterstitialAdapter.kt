/*
 * Supplies a Chartboost Interstitial for the location and mediation to the shared fullscreen base,
 * with this adapter as its callback.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback

class ChartboostInterstitialAdapter(location: String, private val mediation: Mediation?)
    : ChartboostFullscreenAdapter(location), InterstitialCallback {

    override fun createAd(): Ad = Interstitial(placementId, this, mediation)
}
