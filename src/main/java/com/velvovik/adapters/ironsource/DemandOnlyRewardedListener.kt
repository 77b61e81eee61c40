/*
 * Dispatches demand-only rewarded video callbacks, which are keyed by placement ID, to the
 * rewarded agents held in this singleton registry. A request registers the agent first. It then
 * reports loaded at once when a video is already available for the placement, or loads one with
 * this object as the listener. A failed load, a failed show or a close ends the registration,
 * while load success, open, click and reward leave it in place. A reward is delivered as
 * onAdCompleted. Dispose unregisters the agent so its placement ID can be requested again.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

object DemandOnlyRewardedListener : AdAgentRegistry(), ISDemandOnlyRewardedVideoListener {

    fun createAgent(id: String): MediationAgent = DemandOnlyRewardedAgent(id)

    override fun onRewardedVideoAdLoadSuccess(placementId: String) = notifyLoaded(placementId)

    override fun onRewardedVideoAdLoadFailed(placementId: String, error: IronSourceError?) =
        notifyLoadFailed(placementId, error)

    override fun onRewardedVideoAdOpened(placementId: String) = notifyShown(placementId)

    override fun onRewardedVideoAdShowFailed(placementId: String, error: IronSourceError?) =
        notifyShowFailed(placementId, error)

    override fun onRewardedVideoAdClicked(placementId: String) = notifyClicked(placementId)

    override fun onRewardedVideoAdClosed(placementId: String) = notifyClosed(placementId)

    /**
     * The reward arrives while the agent is still registered, because only close or a show failure
     * removes it.
     */
    override fun onRewardedVideoAdRewarded(placementId: String) = notifyRewarded(placementId)

    private class DemandOnlyRewardedAgent(id: String) : MediationAgent(id) {

        init {
            isShowWithoutNetwork = false
        }

        override fun requestAd() {
            if (registerAgent(this)) {
                // An available video from an earlier load is reported as loaded without loading
                // again.
                if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                    onAdLoaded()
                } else {
                    // Resetting the listener before each load and show keeps SDK callbacks flowing
                    // to this registry whichever listener was set last.
                    IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyRewardedListener)
                    IronSource.loadISDemandOnlyRewardedVideo(findActivity(), placementId)
                }
            }
        }

        override fun showAd(activity: Activity) {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                // The SDK's context provider receives the showing activity before the video is
                // shown.
                ContextProvider.getInstance().updateActivity(activity)
                IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyRewardedListener)
                IronSource.showISDemandOnlyRewardedVideo(placementId)
            } else {
                // Availability is checked again here, because a video reported as loaded may have
                // become unavailable.
                onAdNotReadyToShow()
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            DemandOnlyRewardedListener.removeAgent(this)
        }
    }
}
