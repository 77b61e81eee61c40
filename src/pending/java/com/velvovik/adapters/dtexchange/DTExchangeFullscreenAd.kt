/*
 * Loads and shows a DT Exchange fullscreen ad and maps SDK events to MediationAgent callbacks.
 * requestAd puts a video content controller into a fullscreen unit controller and attaches both
 * listeners. It then loads the markup or requests the placement on a new spot. showAd later finds
 * that controller again through the spot's selected unit controller. The spot field ties these
 * steps together, and disposeAd destroys it.
 */
package com.velvovik.adapters.dtexchange

import android.app.Activity

import com.velvovik.mediation.MediationAgent
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class DTExchangeFullscreenAd(
    spotId: String,
    private val markup: String?
) : MediationAgent(spotId), InneractiveAdSpot.RequestListener,
    InneractiveFullscreenAdEventsListenerWithImpressionData,
    InneractiveFullScreenAdRewardedListener {

    private var spot: InneractiveAdSpot? = null

    init {
        waitForPayments = true
    }

    override fun disposeAd() {
        super.disposeAd()
        // apply runs only when a spot exists; inside it, spot still names this class's field,
        // which is cleared after destroy.
        spot?.apply {
            destroy()
            spot = null
        }
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && spot != null
    }

    override fun onAdClicked(unitSpot: InneractiveAdSpot?) {
        onAdClicked()
    }

    override fun onAdDismissed(unitSpot: InneractiveAdSpot?) {
        onAdClosed()
    }

    override fun onAdEnteredErrorState(
        unitSpot: InneractiveAdSpot?,
        code: InneractiveUnitController.AdDisplayError?
    ) {
        // A display error is reported as a show failure; a null error gives the text "null".
        showFailed(code.toString())
    }

    override fun onAdImpression(unitSpot: InneractiveAdSpot?) {
    }

    /**
     * onAdShown fires only from this overload, before revenue, so an impression without data
     * reports nothing.
     */
    override fun onAdImpression(unitSpot: InneractiveAdSpot?, data: ImpressionData) {
        creativeIdentifier = data.creativeId
        onAdShown()
        reportRevenue(data)
    }

    override fun onAdRewarded(unitSpot: InneractiveAdSpot?) {
        onAdCompleted()
    }

    override fun onAdWillCloseInternalBrowser(unitSpot: InneractiveAdSpot?) {
    }

    override fun onAdWillOpenExternalApp(unitSpot: InneractiveAdSpot?) {
    }

    override fun onInneractiveFailedAdRequest(
        unitSpot: InneractiveAdSpot?,
        code: InneractiveErrorCode?
    ) {
        reportLoadError(code)
    }

    override fun onInneractiveSuccessfulAdRequest(unitSpot: InneractiveAdSpot?) {
        // Success only reports the load; readiness is checked again at show time.
        onAdLoaded()
    }

    override fun requestAd() {
        val contentController = InneractiveFullscreenVideoContentController()
        val fullscreenController = InneractiveFullscreenUnitController()
        fullscreenController.addContentController(contentController)
        fullscreenController.eventsListener = this
        fullscreenController.rewardedListener = this

        spot = InneractiveAdSpotManager.get().createSpot()
        spot!!.addUnitController(fullscreenController)
        spot!!.requestListener = this
        if (markup != null) spot!!.loadAd(markup)
        else spot!!.requestAd(InneractiveAdRequest(placementId))
    }

    override fun showAd(activity: Activity) {
        val fullscreenController = spot?.selectedUnitController
        // Both checks are needed: a spot can have another controller or none selected, or may not
        // be ready yet; either case reports not ready instead of showing.
        if (fullscreenController is InneractiveFullscreenUnitController
            && spot?.isReady == true
        )
            fullscreenController.show(activity)
        else onAdNotReadyToShow()
    }

}
