/*
 * Adapts a DorlebexInterstitialAd to the mediation layer, as a rewarded ad when type is
 * REWARDED_VIDEO and as a plain interstitial otherwise. Requests run on the main thread. The first
 * request creates one instance and registers this agent as its listener (also as its rewarded
 * listener for REWARDED_VIDEO). Later requests reuse that instance unless it was dropped after
 * failures. Listener callbacks become the base class's loaded, failed, shown, closed and completed
 * events. loadPending and errorCount have the same roles as in the banner agent.
 */
package com.velvovik.adapters.dorlebex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.dorlebex.sdk.api.DorlebexInterstitial
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial

class DorlebexInterstitialAgent(
    private val type: DorlebexInterstitial.AD_TYPE
) : MediationAgent(""), BaseInterstitial.IOnInterstitialEventListener,
    BaseInterstitial.IOnInterstitialRewardedEventListener {

    private var interstitial: DorlebexInterstitialAd? = null

    init {
        isShowWithoutNetwork = false
    }

    override fun isAdCached(): Boolean {
        // Both the base cache state and the Dorlebex instance readiness must hold.
        return super.isAdCached() && interstitial?.isAdReady() == true
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * Trace: with no instance, one is built for findActivity() and type, and listeners are
     * attached. With a ready instance, onAdLoaded fires and the method returns before b().
     * Otherwise the activity is re-attached. Both non-returning paths end with b().
     */
    override fun onRequestMainThread() {
        loadPending = true
        var instance = interstitial
        if (instance == null) {
            instance = DorlebexInterstitialAd(
                findActivity(),
                type
            )
            interstitial = instance
            // The casts choose which listener interface this agent is passed as to a.
            instance.a(this as BaseInterstitial.IOnInterstitialEventListener)
            if (type == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                instance.a(this as BaseInterstitial.IOnInterstitialRewardedEventListener)
            }
        } else {
            if (instance.isAdReady()) {
                onAdLoaded()
                return
            }
            // context is cast with as?, so null is attached when context is not an Activity.
            instance.attachActivity(context as? Activity)
        }
        instance.b()
    }

    /**
     * A missing instance reports not-ready. Otherwise the showing activity is attached first. If
     * g() returns true, show fails with "Already presented"; if not, d() is called.
     */
    override fun showAd(activity: Activity) {
        val instance = interstitial
        if (instance == null) {
            onAdNotReadyToShow()
            return
        }
        instance.attachActivity(activity)
        if (instance.g()) {
            showFailed("Already presented")
        } else {
            instance.d()
        }
    }

    // IOnInterstitialEventListener
    private var loadPending = false
    /**
     * Counts consecutive onLoadFailed calls, and is reset by onReady.
     */
    private var errorCount = 0

    override fun onReady() {
        errorCount = 0
        onAdLoaded()
    }

    override fun onLoadFailed() {
        if (loadPending) {
            loadPending = false
            // The session is dropped after the second error in a row
            if (++errorCount < 2) {
                onAdFailedToLoad("Load Failed", 0)
            } else {
                // The instance is destroyed and cleared, so the next request builds a fresh one
                // and registers the listeners again.
                interstitial?.destroy()
                interstitial = null
                errorCount = 0
                onAdFailedToLoad("Session ignored", 0, 560_000)
            }
        }
    }

    override fun onNoOffers() {
        if (loadPending) {
            loadPending = false
            onAdFailedToLoad(3)
        }
    }

    override fun onOpened() {
        onAdShown()
    }

    override fun onClosed() {
        onAdClosed()
    }

    // IOnInterstitialRewardedEventListener
    override fun onRewardedStarted() {}

    override fun onRewardReceived() {
        // Only the reward callback reports completion; onRewardedStarted does nothing.
        onAdCompleted()
    }
}
