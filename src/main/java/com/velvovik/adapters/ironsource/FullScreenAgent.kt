/*
 * Shared base for the LevelPlay interstitial and rewarded agents. It implements both listener
 * interfaces, so one class serves either format and turns the SDK callbacks into MediationAgent
 * lifecycle calls. A ready ad stores its AdInfo and auction ID, and opening replaces the AdInfo
 * with the shown ad's info and reports shown. Subclasses subscribe to impression data just before
 * showing, and this class unsubscribes on show failure or close, so revenue is reported only for
 * impressions between those points.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

abstract class FullScreenAgent(id: String) : MediationAgent(id),
    LevelPlayRewardedVideoManualListener, LevelPlayInterstitialListener, IronSourceAdDetails,
    ImpressionDataListener {

    override var adInfo: AdInfo? = null

    /**
     * The loaded or opened instance ID takes priority, and the base identifier is used while
     * adInfo is null.
     */
    override val identifier: String
        get() = adInfo?.instanceId ?: super.identifier

    var mediatedNetwork: String? = null
        private set
    override val network: String
        get() = mediatedNetwork ?: "IronSource"

    init {
        isWaitForPayments = true
    }

    override fun setNetwork(network: String) {
        this.mediatedNetwork = network
    }

    override fun onAdOpened(info: AdInfo?) {
        // The opened ad's info replaces the loaded one, so revenue reported afterwards uses it.
        adInfo = info
        onAdShown()
    }

    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) {
        // Unsubscribes before reporting, because no impression follows a failed show.
        IronSource.removeImpressionDataListener(this)
        showFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onImpressionSuccess(data: ImpressionData) {
        reportRevenue(data, adInfo)
    }

    override fun onAdReady(info: AdInfo?) {
        adInfo = info
        creativeIdentifier = info?.auctionId
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError) = reportError(error)

    override fun onAdShowSucceeded(info: AdInfo?) {}

    override fun onAdClosed(info: AdInfo?) {
        IronSource.removeImpressionDataListener(this)
        onAdClosed()
    }

    override fun onAdClicked(info: AdInfo?) = onAdClicked()

    /**
     * A rewarded callback completes the ad; the placement argument is not used.
     */
    override fun onAdRewarded(placement: Placement?, info: AdInfo?) = onAdCompleted()

    /**
     * The rewarded listener's click overload maps to the same click as the interstitial one.
     */
    override fun onAdClicked(placement: Placement?, info: AdInfo?) = onAdClicked()

    override fun disposeAd() {
        super.disposeAd()
        adInfo = null
    }
}
