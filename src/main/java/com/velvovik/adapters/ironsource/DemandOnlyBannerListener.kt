/*
 * Routes demand-only banner callbacks, which identify the ad only by placement ID, to the banner
 * agents registered in this singleton registry. Each agent registers itself before it creates and
 * loads its demand-only layout, so that the load, shown and click callbacks can find it. A failed
 * load removes the agent. Impression completion or dispose removes it and destroys the SDK banner.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.BannerMediationAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

object DemandOnlyBannerListener : AdAgentRegistry(), ISDemandOnlyBannerListener {

    fun createAgent(id: String): MediationAgent = DemandOnlyBannerAgent(id)

    override fun onBannerAdLoaded(placementId: String) = notifyLoaded(placementId)

    override fun onBannerAdLoadFailed(placementId: String, error: IronSourceError?) =
        notifyLoadFailed(placementId, error)

    /**
     * The shown callback is forwarded as revenue paid, not as a shown event.
     */
    override fun onBannerAdShown(placementId: String) = notifyRevenuePaid(placementId)

    override fun onBannerAdClicked(placementId: String) = notifyClicked(placementId)

    override fun onBannerAdLeftApplication(placementId: String) {}

    private class DemandOnlyBannerAgent(id: String) : BannerMediationAd(id) {

        override var view: ISDemandOnlyBannerLayout? = null

        init {
            isWaitForPayments = true
        }

        override fun requestAd() {
            // A false result means another agent holds this placement ID; registerAgent has
            // already reported the failure, so no layout is created.
            if (registerAgent(this)) {
                val context = findActivity()
                val layout = IronSource.createBannerForDemandOnly(context, toIronSourceBannerSize())
                layout.layoutParams = createLayoutParams()
                layout.setBannerDemandOnlyListener(DemandOnlyBannerListener)
                IronSource.loadISDemandOnlyBanner(context, layout, placementId)
                view = layout
            }
        }

        override fun impressionComplete() {
            destroyBanner()
            onAdFailedToLoad("Impression done", 1001, 0)
        }

        private fun destroyBanner() {
            view?.apply {
                // removeAgent succeeds only for the agent that is still registered, so a rejected
                // or already removed agent never destroys the banner of the registered one. The
                // layout must also still have a bannerView and must not be destroyed.
                if (DemandOnlyBannerListener.removeAgent(this@DemandOnlyBannerAgent)
                    && bannerView != null && !isDestroyed
                ) {
                    IronSource.destroyISDemandOnlyBanner(placementId)
                }
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyBanner()
            view = null
        }
    }
}
