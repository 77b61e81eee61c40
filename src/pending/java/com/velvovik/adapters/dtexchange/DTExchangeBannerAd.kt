/*
 * Loads a DT Exchange banner into a RelativeLayout and reports its life cycle through the
 * inherited callbacks. requestAd creates a view unit controller and an ad spot, then loads either
 * the given markup or a request for the placement. The SDK answers through the RequestListener
 * methods. On success the controller is bound to a new view, which becomes the shown view.
 * disposeAd later releases the controller, view and spot together.
 */
package com.velvovik.adapters.dtexchange

import android.view.ViewGroup
import android.widget.RelativeLayout

import com.velvovik.mediation.j_2
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class DTExchangeBannerAd(
    spotId: String,
    private val markup: String?
) : j_2(spotId), InneractiveAdSpot.RequestListener,
    InneractiveAdViewEventsListenerWithImpressionData {

    /**
     * Set in requestAd and read on success; disposeAd clears it, so a success that arrives after
     * disposal is reported as a null ad.
     */
    private var unitController: InneractiveAdViewUnitController? = null
    private var spot: InneractiveAdSpot? = null
    override var view: ViewGroup? = null

    init {
        waitForPayments = true
    }

    override fun disposeAd() {
        super.disposeAd()
        unitController = null
        view = null
        spot?.destroy()
        spot = null
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && spot != null
    }

    override fun onAdClicked(unitSpot: InneractiveAdSpot?) {
        onAdClicked()
    }

    override fun onAdCollapsed(unitSpot: InneractiveAdSpot?) {
        refreshTimerPause = false
    }

    override fun onAdEnteredErrorState(
        unitSpot: InneractiveAdSpot?,
        code: InneractiveUnitController.AdDisplayError?
    ) {
        onAdFailedToLoad(code?.localizedMessage, 0)
    }

    override fun onAdExpanded(unitSpot: InneractiveAdSpot?) {
        // The refresh timer stays paused from expansion until onAdCollapsed clears the flag.
        refreshTimerPause = true
    }

    override fun onAdImpression(unitSpot: InneractiveAdSpot?) {
    }

    /**
     * Only this overload carries data, so it records the creative ID and revenue; the overload
     * without data does nothing.
     */
    override fun onAdImpression(unitSpot: InneractiveAdSpot?, data: ImpressionData) {
        creativeIdentifier = data.creativeId
        reportRevenue(data)
    }

    override fun onAdResized(unitSpot: InneractiveAdSpot?) {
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
        val controller = unitController
        if (unitSpot != null && controller != null) {
            // A spot that reports success but is not ready fails with 1001; a missing spot or
            // controller fails with 0.
            if (unitSpot.isReady) {
                val adView = RelativeLayout(contextService.context)
                adView.layoutParams = createLayoutParams()
                controller.bindView(adView)
                view = adView
                spot = unitSpot
                onAdLoaded()
            } else onAdFailedToLoad("Request successful but ad is not ready", 1001)
        } else onAdFailedToLoad("Request successful but ad is null", 0)
    }

    override fun requestAd() {
        val controller = InneractiveAdViewUnitController()
        controller.eventsListener = this
        unitController = controller

        val unitSpot = InneractiveAdSpotManager.get().createSpot()
        unitSpot.addUnitController(controller)
        unitSpot.requestListener = this
        // When markup is given, it is loaded directly instead of sending a placement request.
        if (markup != null) unitSpot.loadAd(markup)
        else unitSpot.requestAd(InneractiveAdRequest(placementId))
        // spot is assigned as soon as the request starts, so disposeAd can destroy a spot whose
        // load is still pending.
        spot = unitSpot
    }
}
