/*
 * Routes demand-only interstitial callbacks, which are keyed by placement ID, to the interstitial
 * agents registered in this singleton registry. On request an agent registers. It reports loaded
 * at once if the SDK already holds a ready ad for its placement, and otherwise starts a load with
 * this object as the listener. A failed load, a failed show or a close removes the agent, while
 * ready, opened and click only notify it. Dispose also removes it, so a later request for the same
 * placement can register again.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

object DemandOnlyInterstitialListener : AdAgentRegistry(), ISDemandOnlyInterstitialListener {

    fun createAgent(id: String): MediationAgent = DemandOnlyInterstitialAgent(id)

    override fun onInterstitialAdReady(placementId: String) = notifyLoaded(placementId)

    override fun onInterstitialAdLoadFailed(placementId: String, error: IronSourceError?) =
        notifyLoadFailed(placementId, error)

    override fun onInterstitialAdOpened(placementId: String) = notifyShown(placementId)

    override fun onInterstitialAdShowFailed(placementId: String, error: IronSourceError?) =
        notifyShowFailed(placementId, error)

    override fun onInterstitialAdClicked(placementId: String) = notifyClicked(placementId)

    override fun onInterstitialAdClosed(placementId: String) = notifyClosed(placementId)

    private class DemandOnlyInterstitialAgent(id: String) : MediationAgent(id) {

        init {
            isShowWithoutNetwork = false
        }

        override fun requestAd() {
            if (registerAgent(this)) {
                // A ready ad left over from an earlier load is reused without another load call.
                if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                    onAdLoaded()
                } else {
                    // The listener is set again before every load and show, so callbacks reach
                    // this registry whatever listener was set last.
                    IronSource.setISDemandOnlyInterstitialListener(DemandOnlyInterstitialListener)
                    IronSource.loadISDemandOnlyInterstitial(findActivity(), placementId)
                }
            }
        }

        override fun showAd(activity: Activity) {
            if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                // Points the SDK's context provider at the caller's activity before the show call.
                ContextProvider.getInstance().updateActivity(activity)
                IronSource.setISDemandOnlyInterstitialListener(DemandOnlyInterstitialListener)
                IronSource.showISDemandOnlyInterstitial(placementId)
            } else {
                // Readiness is checked again at show time, because a loaded ad may no longer be
                // ready.
                onAdNotReadyToShow()
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            DemandOnlyInterstitialListener.removeAgent(this)
        }
    }
}
