/*
 * Receives ad lifecycle events and passes the banner ones to both banner listeners in the
 * ListenerHolder, running the listener calls through the UI executor. A show event that did not
 * come from a fill registers three callbacks on its ad display: display result, displayed flag and
 * first click. Those callbacks later report a load, error, show or click. Each error path calls
 * AutoRequestController.retryRequest before onError. A show removes and stops the placement's
 * retry state. The display-result, displayed and click callbacks return early once the mediation
 * request is cancelled.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.AdLifecycleEvents.BannerEvent
import com.fyber.offerwall.AdLifecycleEvents.AdShowLifecycleEvent
import ad.mediation.ListenerHolder
import ad.mediation.ExecutorProvider
import java.util.concurrent.Executor

class BannerEventListener(
    private val autoRequestController: AutoRequestController,
    uiExecutorService: ExecutorProvider,
    private val listenerHandler: ListenerHolder
) : EventStream.EventListener<AdLifecycleEvents.Event> {

    /**
     * The listener callbacks registered in displayBanner and the dispatches from onEvent all run
     * on this executor, so banner listeners are called from it rather than from the event thread.
     */
    private val uiExecutor: Executor = uiExecutorService
    /**
     * This is the same ListenerHolder instance as listenerHandler. Each notification reads
     * bannerListener from one and nextBannerListener from this one.
     */
    private val listenerHandlerCopy = listenerHandler

    override fun onEvent(event: AdLifecycleEvents.Event) {
        // Events for other ad types return here, so this listener can share an event stream with
        // them.
        if (event.adType != Constants.AdType.BANNER) {
            return
        }

        // Type 1 is cast to AdShowLifecycleEvent. A fill-originated one always goes to
        // onDisplayResult and is reported as an error. Any other type 1 event is wired up by
        // displayBanner on the calling thread.
        if (event.eventType == 1) {
            val adShowLifecycleEvent = event as AdShowLifecycleEvent
            if (adShowLifecycleEvent.fromFill) {
                uiExecutor.execute {
                    onDisplayResult(
                        event,
                        adShowLifecycleEvent
                    )
                }
            } else {
                displayBanner(adShowLifecycleEvent)
            }

        } else if (event.eventType == 2) {
            uiExecutor.execute {
                onRequestStart(
                    event
                )
            }
        } else if (event.eventType == 3) {
            // The impression data is built here on the event thread and passes true as the third
            // argument only when the display did not come from a fill. Only the onBannerShown call
            // is deferred to the UI executor.
            val impressionData = (event as BannerEvent).display.run {
                BaseFullscreenAd.createImpressionData(
                    this,
                    ServiceLocator.sessionTracker,
                    !this.fromFill
                )
            }
            uiExecutor.execute {
                onBannerShown(
                    event,
                    impressionData
                )
            }
        }
    }

    private fun displayBanner(requestInProgress: AdShowLifecycleEvent) {
        // Without an adDisplay nothing is registered, so no load, show, error or click is ever
        // reported for this event.
        val adDisplay = requestInProgress.adDisplay ?: return
        val mediationRequest = requestInProgress.mediationRequest
        val placementId = requestInProgress.placementId
        val isRefresh = mediationRequest.isRefresh
        val placementShow = requestInProgress.displayedAd

        // Refresh requests skip the display-result listener, so a refreshed banner produces no
        // onLoad and no display-result error. It still gets the displayed and click callbacks.
        if (!isRefresh) {
            adDisplay.displayEventStream.addListener({ displayResult: DisplayResult ->
                onBannerDisplayResult(
                    mediationRequest,
                    placementId,
                    placementShow,
                    requestInProgress,
                    displayResult
                )
            }, uiExecutor)
        }

        adDisplay.adDisplayedListener.addListener({ displayed: Boolean?, error: Throwable? ->
            onAdDisplayed(
                mediationRequest,
                isRefresh,
                placementId, requestInProgress, displayed, error
            )
        }, uiExecutor)

        // Only the first click of the display is reported, because the listener is attached to
        // firstEventFuture.
        adDisplay.clickEventStream.firstEventFuture.addListener({
            onBannerClick(
                mediationRequest,
                placementId
            )
        }, uiExecutor)
    }

    private fun onBannerDisplayResult(
        mediationRequest: MediationRequest,
        placementId: Int,
        placementShow: PlacementShow?,
        requestInProgress: AdShowLifecycleEvent,
        displayResult: DisplayResult
    ) {
        if (mediationRequest.isCancelled) {
            return
        }

        if (displayResult.isSuccess) {
            // There are three outcomes. A success with an available view gives onLoad. A success
            // with no view and a banner that was not destroyed gives a retry plus onError. A
            // success with no view and a destroyed banner gives no callback at all.
            if (displayResult.isSuccess && displayResult.bannerWrapper != null && displayResult.bannerWrapper.isViewAvailable) {
                listenerHandler.bannerListener.get()?.onLoad(placementId.toString())
                listenerHandlerCopy.nextBannerListener.get()?.onLoad(placementId.toString())
            } else if (!displayResult.wasBannerDestroyed) {
                val networkModel = placementShow?.getNetworkModel()
                val name = networkModel?.name ?: "[unknown]"
                val error = BannerError(
                    "Something unexpected happened - received " +
                            " AdShowLifecycleEvent: " + requestInProgress + " but there's no Banner View from " + name + " to be attached on screen",
                    RequestFailure.UNKNOWN
                )
                // The retry is requested before the listeners hear the error, so a listener
                // reacting to onError already sees a retry pending.
                autoRequestController.retryRequest(placementId, Constants.AdType.BANNER)
                listenerHandler.bannerListener.get()?.onError(placementId.toString(), error)
                listenerHandlerCopy.nextBannerListener.get()?.onError(placementId.toString(), error)
            }
        } else {
            handleDisplayError(placementId, displayResult)
        }
    }

    private fun onAdDisplayed(
        mediationRequest: MediationRequest,
        isRefresh: Boolean,
        placementId: Int,
        requestInProgress: AdShowLifecycleEvent,
        wasImpressionSuccess: Boolean?,
        impressionStoreError: Throwable?
    ) {
        if (mediationRequest.isCancelled) {
            return
        }

        // A null displayed flag counts as failure, the same as false. On success, onShow waits
        // until the request's impression store is updated.
        if (wasImpressionSuccess != null && wasImpressionSuccess) {
            mediationRequest.addImpressionStoreUpdatedListener({ aBoolean: Boolean?, throwable: Throwable? ->
                onImpressionStored(
                    requestInProgress,
                    placementId,
                    aBoolean,
                    throwable
                )
            }, uiExecutor)
        } else if (!isRefresh) {
            // The message falls back to text with the placement id when the store error is null or
            // has no message. For example, placement 42 gives "Unknown error while displaying
            // banner - 42".
            val error = BannerError(
                impressionStoreError?.message ?: ("Unknown error while displaying banner - " + placementId),
                RequestFailure.UNKNOWN
            )
            autoRequestController.retryRequest(placementId, Constants.AdType.BANNER)
            listenerHandler.bannerListener.get()?.onError(placementId.toString(), error)
            listenerHandlerCopy.nextBannerListener.get()?.onError(placementId.toString(), error)
        }
    }

    private fun onRequestStart(event: AdLifecycleEvents.Event) {
        val placementId = event.placementId
        listenerHandler.bannerListener.get()?.onRequestStart(placementId.toString())
        listenerHandlerCopy.nextBannerListener.get()?.onRequestStart(placementId.toString())
    }

    private fun onBannerShown(event: AdLifecycleEvents.Event, impressionData: ImpressionData) {
        val placementId = event.placementId
        // Removing the entry means the retry state is stopped at most once per show. cancel(false)
        // stops a pending retry without interrupting one that is already running.
        val retryState = autoRequestController.retryStates.remove(placementId)
        if (retryState != null) {
            retryState.stopped = true
            val retryFuture = retryState.scheduledRetry
            retryFuture?.cancel(false)
            Logger.debug("AutoRequestController - Stopping retry mechanism for $placementId")
        }
        listenerHandler.bannerListener.get()?.onShow(placementId.toString(), impressionData)
        listenerHandlerCopy.nextBannerListener.get()?.onShow(placementId.toString(), impressionData)
    }

    private fun onBannerClick(mediationRequest: MediationRequest, placementId: Int) {
        if (mediationRequest.isCancelled) {
            return
        }

        listenerHandler.bannerListener.get()?.onClick(placementId.toString())
        listenerHandlerCopy.nextBannerListener.get()?.onClick(placementId.toString())
    }

    private fun onDisplayResult(
        event: AdLifecycleEvents.Event,
        requestInProgress: AdShowLifecycleEvent
    ) {
        val placementId = event.placementId
        val displayResult = requestInProgress.displayResult
        // The event must carry a display result, since !! throws on null here.
        handleDisplayError(placementId, displayResult!!)
    }

    /**
     * recordResult and error are not read, so onShow is sent whatever the outcome of the
     * impression store update.
     */
    private fun onImpressionStored(
        requestInProgress: AdShowLifecycleEvent,
        placementId: Int,
        recordResult: Boolean?,
        error: Throwable?
    ) {
        // The impression data is always built with true as the third argument here, unlike the
        // fromFill-dependent value used in onEvent.
        val impressionData = requestInProgress.run {
            BaseFullscreenAd.createImpressionData(
                this,
                ServiceLocator.sessionTracker,
                true
            )
        }
        val retryState = autoRequestController.retryStates.remove(placementId)
        if (retryState != null) {
            retryState.stopped = true
            val retryFuture = retryState.scheduledRetry
            retryFuture?.cancel(false)
            Logger.debug("AutoRequestController - Stopping retry mechanism for $placementId")
        }
        listenerHandler.bannerListener.get()?.onShow(placementId.toString(), impressionData)
        listenerHandlerCopy.nextBannerListener.get()?.onShow(placementId.toString(), impressionData)
    }

    /**
     * Each listener receives its own BannerError instance, built from the result's errorMessage
     * and fetchFailure.
     */
    private fun handleDisplayError(
        placementId: Int,
        displayResult: DisplayResult
    ) {
        autoRequestController.retryRequest(placementId, Constants.AdType.BANNER)
        listenerHandler.bannerListener.get()?.onError(
            placementId.toString(),
            BannerError(displayResult.errorMessage, displayResult.fetchFailure)
        )
        listenerHandlerCopy.nextBannerListener.get()?.onError(
            placementId.toString(),
            BannerError(displayResult.errorMessage, displayResult.fetchFailure)
        )
    }
}
