/*
 * Loads and plays a Vungle interstitial through the static Vungle API, with this instance as both
 * load and play callback. requestAd reports loaded at once when the SDK can already play the
 * placement, and loads only otherwise. showAd checks again and reports not ready rather than
 * playing. SDK callbacks carry a placement, so each one is acted on only for this placementId.
 * Start maps to shown, the one-argument end to closed, and rewarded to completed. Errors go
 * through VungleErrorReporter as load failures, including those raised during playback.
 */
package com.velvovik.adapters.vungle

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

class VungleInterstitialAd(placement: String, private val adMarkup: String?) : MediationAgent(placement), LoadAdCallback, PlayAdCallback {

    override fun requestAd() {
        if (Vungle.canPlayAd(placementId, adMarkup)) {
            onAdLoaded()
        } else {
            Vungle.loadAd(placementId, adMarkup, AdConfig(), this)
        }
    }

    override fun showAd(activity: Activity) {
        if (!Vungle.canPlayAd(placementId, adMarkup)) {
            onAdNotReadyToShow()
            return
        }

        val adConfig = AdConfig()
        // Muting follows the shared ad settings on each show.
        adConfig.setMuted(getAdSettings().isMutedAdSounds)

        Vungle.playAd(placementId, adMarkup, adConfig, this)
    }

    override fun onAdLoad(placement: String?) {
        if (placement == placementId) {
            onAdLoaded()
        }
    }

    override fun onError(placement: String?, e: VungleException?) {
        if (placement == placementId) {
            with(VungleErrorReporter) {
                onAdFailedToLoad(e)
            }
        }
    }

    override fun onAdStart(placement: String?) {
        if (placement == placementId) {
            onAdShown()
        }
    }

    override fun onAdEnd(placement: String?) {
        if (placement == placementId) {
            onAdClosed()
        }
    }

    /**
     * Ignored; the close is reported by the one-argument onAdEnd.
     */
    override fun onAdEnd(placement: String?, completed: Boolean, isCTAClicked: Boolean) {}

    override fun onAdClick(placement: String?) {
        if (placement == placementId) {
            onAdClicked()
        }
    }

    override fun onAdViewed(placement: String?) {}

    override fun onAdLeftApplication(placement: String?) {}

    override fun onAdRewarded(placement: String?) {
        if (placement == placementId) {
            onAdCompleted()
        }
    }

    override fun creativeId(id: String?) {
        creativeIdentifier = id
    }
}
