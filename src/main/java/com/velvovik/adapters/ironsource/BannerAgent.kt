/*
 * Loads and shows a LevelPlay banner for one placement, and acts as its own banner listener and
 * impression-data listener. requestAd creates the layout, records it as a weak reference in
 * bannerLayout and starts the load. A successful load stores the AdInfo, subscribes to impression
 * data and reports loaded, and every impression success then reports revenue with that AdInfo.
 * Completing an impression or disposing the agent destroys the layout only while it is still the
 * one held in bannerLayout, and clears that slot so another banner can load.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.BannerMediationAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

import java.lang.ref.WeakReference

class BannerAgent(id: String) :
    BannerMediationAd(id), LevelPlayBannerListener, IronSourceAdDetails, ImpressionDataListener {

    override var adInfo: AdInfo? = null

    /**
     * Uses the mediated instance ID once an ad has loaded, and falls back to the base identifier
     * before a load or after dispose.
     */
    override val identifier: String
        get() = adInfo?.instanceId ?: super.identifier

    override var view: IronSourceBannerLayout? = null

    var mediatedNetwork: String? = null
        private set
    /**
     * Reports whatever setNetwork last stored, and IronSource until it is called.
     */
    override val network: String
        get() = mediatedNetwork ?: "IronSource"

    init {
        isWaitForPayments = true
    }

    override fun setNetwork(network: String) {
        this.mediatedNetwork = network
    }

    override fun requestAd() {
        // Cleared first so that a rejected or pending request never exposes the previous ad's
        // info.
        adInfo = null
        // Only one LevelPlay banner layout may be alive at a time
        if (bannerLayout?.get() != null) {
            onAdFailedToLoad("Instance already used", 0, 5000)
            return
        }
        val context = findActivity()
        val layout = IronSource.createBanner(context, toIronSourceBannerSize())
        layout.layoutParams = createLayoutParams()
        layout.setLevelPlayBannerListener(this)
        // Stored before loadBanner so that the single-layout check above already sees this layout
        // while it is still loading.
        bannerLayout = WeakReference(layout)
        IronSource.loadBanner(layout)
        view = layout
    }

    override fun onAdLoaded(info: AdInfo?) {
        adInfo = info
        creativeIdentifier = info?.auctionId
        // Subscribed only after a successful load; destroyBanner removes the subscription.
        IronSource.addImpressionDataListener(this)
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError) =
        reportError(error)

    override fun onAdClicked(info: AdInfo?) = onAdClicked()

    override fun onAdLeftApplication(info: AdInfo?) {}

    override fun onAdScreenPresented(info: AdInfo?) {}

    override fun onAdScreenDismissed(info: AdInfo?) {}

    override fun onImpressionSuccess(ad: ImpressionData) {
        reportRevenue(ad, adInfo)
    }

    /**
     * Each banner serves one impression: the layout is torn down and a failed load is reported
     * with the message and numbers shown.
     */
    override fun impressionComplete() {
        destroyBanner()
        onAdFailedToLoad("Impression done", 1001, 0)
    }

    private fun destroyBanner() {
        val layout = view ?: return
        // Only the agent whose layout still occupies bannerLayout tears it down. An agent whose
        // layout was never stored, or has been replaced, does nothing and cannot destroy another
        // agent's banner.
        if (bannerLayout?.get() == layout) {
            bannerLayout = null
            IronSource.removeImpressionDataListener(this)
            // Skips the destroy call when the SDK already marks the layout destroyed.
            if (!layout.isDestroyed) {
                IronSource.destroyBanner(layout)
            }
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyBanner()
        view = null
        adInfo = null
    }
}
