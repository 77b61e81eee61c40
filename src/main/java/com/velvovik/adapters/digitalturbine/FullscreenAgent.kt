/*
 * Base for full-screen agents; it listens to both interstitial and rewarded callbacks and turns
 * them into mediation agent events. A load completes in onAvailable only when fetchImpressionData
 * returns data with a demand source. If it does not, one more attempt runs a second later and then
 * fails the load. The rendering network set through reportError serves as the network name until
 * disposeAd clears it with the impression data.
 */
package com.velvovik.adapters.digitalturbine

import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.Threads
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener

internal sealed class FullscreenAgent(placementId: String) : MediationAgent(placementId),
    DtImpressionCallback, InterstitialListener, RewardedListener {
    private var impressionData: ImpressionData? = null

    override fun getImpressionData() = impressionData

    var renderingNetwork: String? = null
        private set

    override val identifier: String
        get() = impressionData?.networkInstanceId
            ?: super.identifier

    override val network: String
        get() = renderingNetwork ?: "DTExchange"

    override fun disposeAd() {
        super.disposeAd()
        renderingNetwork = null
        impressionData = null
    }

    abstract fun fetchImpressionData(): ImpressionData?

    override fun onRequestStart(placementId: String) {
        // Ignore
    }

    override fun onAvailable(placementId: String) {
        if (loadImpressionData()) {
            // The delayed attempt runs only when the first fetch found no usable data and raised
            // no exception, 1000 ms later.
            Threads.postOnMainDelayed(1000, ::failIfNoImpression)
        }
    }

    override fun onUnavailable(placementId: String) {
        onAdFailedToLoad(3)
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        this.impressionData = impressionData
        onAdShown()
    }

    /**
     * The impression data passed in is ignored here.
     */
    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
        showFailed("Internal")
    }

    override fun onClick(placementId: String) {
        onAdClicked()
    }

    override fun onHide(placementId: String) {
        onAdClosed()
    }

    /**
     * Only a completed playback is reported; an incomplete one just ends with onHide.
     */
    override fun onCompletion(placementId: String, completed: Boolean) {
        if (completed) {
            onAdCompleted()
        }
    }

    private fun failIfNoImpression() {
        // Retry once after a delay before failing
        if (loadImpressionData()) {
            onAdFailedToLoad("Loaded but Impression Data is null", 0)
        }
    }

    /**
     * Returns false once data with a demand source is applied and loaded is reported, or after a
     * reported exception; true otherwise.
     */
    private fun loadImpressionData(): Boolean {
        try {
            val data = fetchImpressionData()
            if (data?.demandSource != null) {
                impressionData = data
                // The creative id is set before onAdLoaded, so loaded listeners can read it.
                creativeIdentifier = impressionData?.creativeId
                onAdLoaded()
                return false
            }
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString(), 0)
            return false
        }
        return true
    }

    override fun reportError(renderingNetwork: String?) {
        this.renderingNetwork = renderingNetwork
    }
}
