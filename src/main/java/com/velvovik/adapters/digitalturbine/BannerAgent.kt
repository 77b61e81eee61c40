/*
 * A banner mediation ad that has BannerManager load its banner on the main thread, then holds the
 * container view, impression data and rendering network that the manager and bidding unit give
 * back. requestAd clears the previous result, and requestMainThread leads to onRequestMainThread,
 * which calls BannerManager.loadBanner. The disposed flag is set by disposeAd or
 * impressionComplete, and it lets the manager hand this placement to a newer agent.
 */
package com.velvovik.adapters.digitalturbine

import android.widget.FrameLayout
import com.velvovik.mediation.BannerMediationAd
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.LossNotificationReason

internal class BannerAgent(placement: String) : BannerMediationAd(placement), DtImpressionCallback {
    private var impressionData: ImpressionData? = null

    override fun getImpressionData() = impressionData

    var renderingNetwork: String? = null
        private set

    private var bannerView: FrameLayout? = null
    private var disposed = false

    /**
     * Falls back to the base identifier until impression data has been stored.
     */
    override val identifier: String
        get() = impressionData?.networkInstanceId
            ?: super.identifier

    /**
     * Shows the network name that BiddingAdapter passes in through reportError; before that it
     * shows "DTExchange".
     */
    override val network: String
        get() = renderingNetwork ?: "DTExchange"

    override val view: FrameLayout?
        get() = bannerView

    override fun disposeAd() {
        super.disposeAd()
        impressionData = null
        renderingNetwork = null
        disposed = true
        // This must run before bannerView is cleared, because view reads bannerView and a null
        // view would skip the release.
        if (view != null) BannerManager.release(this)
        bannerView = null
    }

    override fun impressionComplete() {
        disposed = true
    }

    /**
     * A lost bid disposes the whole banner, which destroys the placement's banner if this agent
     * still owns it.
     */
    override fun reportLoss(reason: LossNotificationReason) {
        disposeAd()
    }

    override fun reportError(renderingNetwork: String?) {
        this.renderingNetwork = renderingNetwork
    }

    fun isDisposed() = disposed

    fun setBannerView(view: FrameLayout?) {
        bannerView = view
    }

    fun setImpressionData(data: ImpressionData?) {
        impressionData = data
    }

    override fun onRequestMainThread() {
        BannerManager.loadBanner(this, placementId)
    }

    override fun requestAd() {
        impressionData = null
        renderingNetwork = null

        findActivity()
        requestMainThread()
    }
}
