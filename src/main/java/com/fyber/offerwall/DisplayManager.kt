/*
 * Shows ads that mediation has already fetched, and wires up what happens after they are
 * displayed. requestAd passes a request to the mediation manager and attaches a BannerShowCallback
 * that runs on the executor. show looks up a cached fill by ad type and placement index. A miss is
 * reported as not ready, and a hit goes to showPlacement. showPlacement builds a PlacementShow,
 * drops the cached placement, tracks analytics events and starts the network show. It hands
 * success to ShowAdAction and failure to ShowErrorAction. Those call back into
 * scheduleBannerTimeout and awaitDisplayed, whose listeners run later on the shared executor.
 */
package com.fyber.offerwall

import com.fyber.offerwall.MediationEventReporter.Companion.toAuctionHeaders
import com.fyber.offerwall.MediationEventReporter.Companion.toRequestInfo
import ad.mediation.BannerShowCallback
import ad.mediation.AdRequester
import ad.mediation.AdTypeMapper
import ad.mediation.RequestInfo
import ad.mediation.EventTracker
import ad.mediation.ImpressionsStore
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.offerwall.MediationEventReporter.Companion.toNetworkInfo
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.ForwardingListener
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.BannerErrorResult
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.config.MediateEndpointHandler
import com.fyber.fairbid.mediation.config.MediateRequestTask
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * ShowAdAction and ShowErrorAction read executorService, adLifecycleEventStream,
 * analyticsReporter, placementsHandler and impressionsStore straight from these public properties.
 */
class DisplayManager(
    val executorService: ScheduledThreadPoolExecutor,
    val adLifecycleEventStream: AdLifecycleEvents,
    val clockHelper: Utils.ClockHelper,
    val analyticsReporter: MediationEventReporter,
    val autoRequestController: AutoRequestController,
    val mediationConfig: MediationConfig,
    val impressionsStore: ImpressionsStore,
    val placementsHandler: PlacementsHandler,
    val expirationManager: ExpirationTimerRegistry,
    val mediationManager: MediationManager,
    val mediateEndpointHandler: MediateEndpointHandler
) : AdRequester {

    /**
     * Returns as soon as the request is issued. The returned future is given to a
     * BannerShowCallback along with the request's placementId, the start time and both callbacks.
     * That listener runs on executorService once the future completes, so callers hear back only
     * through onDisplayResultAction or onErrorAction.
     */
    override fun requestAd(
        mediationRequest: MediationRequest,
        onDisplayResultAction: (DisplayResult, PlacementShow, AdDisplay) -> Unit,
        onErrorAction: (Throwable) -> Unit,
        autoRequestBannerAction: (ActivityProvider, MediationRequest) -> Unit
    ) {
        // Captured before the request goes out and handed to the callback as its start time.
        val startTime = System.currentTimeMillis()

        val requestFuture = mediationManager.requestAd(
            mediationRequest,
            autoRequestBannerAction
        )

        requestFuture.addListener(
            BannerShowCallback(
                requestFuture,
                onErrorAction,
                this,
                mediationRequest.placementId,
                startTime,
                onDisplayResultAction
            ),
            executorService
        )
    }

    /**
     * Shows whatever is cached for adType and placementIndex, and returns nothing. A miss is not
     * thrown as an error. Instead it sends a NOT_READY / UNAVAILABLE lifecycle event, tracks
     * SHOW_ATTEMPT followed by SHOW_FAILURE_NO_FILL, and returns. A hit is handed to
     * showPlacement.
     */
    fun show(
        adType: Constants.AdType,
        placementIndex: Int,
        options: ShowOptions?
    ) {
        val startTime = System.currentTimeMillis()

        // A null result is the only case treated as "Ad not fetched". Any non-null result goes on
        // to be shown.
        val placementRequestResult = placementsHandler.getAuditResultImmediately(adType, placementIndex)

        if (placementRequestResult == null) {
            Logger.error("Ad not fetched")
            val result = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.NOT_READY,
                    "Ad not fetched",
                    RequestFailure.UNAVAILABLE
                )
            )

            // There is no PlacementShow yet, so the lifecycle event carries only the placement
            // index, the result and the ad type.
            adLifecycleEventStream.events.sendEvent(
                AdLifecycleEvents.AdShowLifecycleEvent(
                placementIndex,
                result,
                adType
            )
            )

            // The attempt is tracked even though nothing can be shown, so a failed show still
            // counts as an attempt. Its RequestInfo holds only the event ad type and placement
            // index, because no mediation request exists here.
            val showAttemptEvent = analyticsReporter.applyAutoRequesting(
                analyticsReporter.eventFactory.create(EventType.SHOW_ATTEMPT),
                adType,
                placementIndex
            ).apply {
                requestInfo = RequestInfo(
                    null,
                    null,
                    AdTypeMapper.toEventAdType(adType),
                    placementIndex,
                    null,
                    null
                )
            }
            EventTracker.track(
                analyticsReporter.blockingEventSender,
                showAttemptEvent,
                "event",
                showAttemptEvent,
                false
            )

            // Same shape as the attempt event, but marked success = false to record the missing
            // fill.
            val noFillEvent = analyticsReporter.applyAutoRequesting(
                analyticsReporter.eventFactory.create(EventType.SHOW_FAILURE_NO_FILL),
                adType,
                placementIndex
            ).apply {
                requestInfo = RequestInfo(
                    null,
                    null,
                    AdTypeMapper.toEventAdType(adType),
                    placementIndex,
                    null,
                    null
                ).apply {
                    success = false
                }
            }
            EventTracker.track(
                analyticsReporter.blockingEventSender,
                noFillEvent,
                "event",
                noFillEvent,
                false
            )

            return
        }

        Logger.debug("DisplayManager - isAvailable ($adType, $placementIndex) - true")
        // A null display callback means ShowAdAction and ShowErrorAction skip their
        // onDisplayResult step for shows started here.
        showPlacement(placementRequestResult, startTime, options, null)
    }

    /**
     * Returns the PlacementShow right after wiring, before the network has shown anything;
     * outcomes arrive later through futures and callbacks. Order matters: remove the cached
     * placement, track the attempt, build the callbacks, then either start the network show and
     * call onWinnerSelected, or report a no-fill error.
     */
    internal fun showPlacement(
        adRequestInfo: AdRequestInfo,
        requestDisplayTime: Long,
        showOptions: ShowOptions?,
        onDisplayResult: ((DisplayResult, PlacementShow, AdDisplay) -> Unit)?
    ): PlacementShow {
        val placementShow =
            PlacementShow(
                adRequestInfo,
                requestDisplayTime,
                clockHelper,
                executorService,
                showOptions
            )

        val placementIndex = adRequestInfo.placementIndex

        val adType = adRequestInfo.adType

        // Removed before any outcome is known, so a show that later fails has still consumed the
        // cached placement.
        placementsHandler.removeCachedPlacement(placementIndex, adType)

        val mediationRequest = adRequestInfo.mediationRequest

        Logger.info("DisplayManager - got placement request result")

        // Banners skip SHOW_ATTEMPT here. Their result is forwarded by the banner branch of
        // ShowAdAction.
        if (adType != Constants.AdType.BANNER) {
            val showAttemptEvent = analyticsReporter.applyAutoRequesting(
                analyticsReporter.eventFactory.create(EventType.SHOW_ATTEMPT),
                adType,
                placementIndex
            ).apply {
                // The request info comes from the PlacementShow's own request result, not from the
                // adRequestInfo parameter.
                requestInfo = placementShow.placementRequestResult.mediationRequest.toRequestInfo()
            }
            EventTracker.track(
                analyticsReporter.blockingEventSender,
                showAttemptEvent,
                "event",
                showAttemptEvent,
                false
            )
        }

        // Read from the SDK configuration per ad type, with 10 as the default. For example, a
        // rewarded config without display_timeout yields 10. Banners and every other type get -1,
        // which observeDisplay receives unchanged.
        val displayTimeout: Int = with(mediationConfig.sdkConfiguration) {
            when (adType) {
                Constants.AdType.REWARDED -> rewarded.get("display_timeout", 10)
                Constants.AdType.INTERSTITIAL -> interstitial.get("display_timeout", 10)
                else -> -1
            }
        }

        // Passed both to showNetworkAd and to observeDisplay. It pauses expiration of the winning
        // auction data. For requests that are not refreshes, it also tracks
        // SHOW_AD_INSTANCE_ATTEMPT with placement-show details, fallback info and the winner's
        // auction headers.
        val onWillShowAd : () -> Unit = {
            expirationManager.pauseExpiration(adRequestInfo.winnerAuctionData)

            if (!mediationRequest.isRefresh) {
                val instanceAttemptEvent = analyticsReporter.applyAutoRequesting(
                    analyticsReporter.eventFactory.create(EventType.SHOW_AD_INSTANCE_ATTEMPT),
                    placementShow.placementRequestResult.adType,
                    placementShow.placementRequestResult.placementIndex
                )
                MediationEventReporter.applyPlacementShow(instanceAttemptEvent, placementShow)
                MediationEventReporter.applyFallbackInfo(instanceAttemptEvent, placementShow)
                instanceAttemptEvent.headers = placementShow.winnerInfo.toAuctionHeaders()
                EventTracker.track(
                    analyticsReporter.blockingEventSender,
                    instanceAttemptEvent,
                    "event",
                    instanceAttemptEvent,
                    false
                )
            }
        }

        // Receives the PlacementShow that failed, which may not be this placementShow. It reports
        // two durations measured from now: displayTime against that show's timeout value, and
        // requestTime against the original request timestamp. For example, a request at 1000 ms
        // failing at 4000 ms gives requestTime 3000.
        val onFailToShow: (PlacementShow, DisplayResult) -> Unit = { otherPlacementShow, displayResult ->
            val now = System.currentTimeMillis()
            val displayTime = now - otherPlacementShow.timeout
            val requestTime = now - adRequestInfo.requestTimestamp
            analyticsReporter.reportShowFailError(
                otherPlacementShow,
                displayTime,
                requestTime,
                displayResult.errorMessage
            )
        }

        // The NetworkModel argument is ignored. Network info is taken from the PlacementShow's
        // current model and falls back to the original network result's model when that is null.
        val onFallbackAttempt: (NetworkModel, AuctionData, PlacementShow.ShowSource) -> Unit =
            { _, auctionData, showSource ->
                val fallbackEvent = analyticsReporter.applyAutoRequesting(
                    analyticsReporter.eventFactory.create(EventType.SHOW_AD_FALLBACK_ATTEMPT),
                    placementShow.placementRequestResult.adType,
                    placementShow.placementRequestResult.placementIndex
                ).apply {
                    requestInfo = placementShow.placementRequestResult.mediationRequest.toRequestInfo()
                }.apply {
                    networkInfo =
                        placementShow.getNetworkModel()?.toNetworkInfo()
                            ?: placementShow.placementRequestResult.networkResult?.networkModel.toNetworkInfo()
                }.apply {
                    // fallback_reason is always show_failure, and fallback_name is the label of
                    // the source being tried.
                    params["fallback"] = true
                    params["fallback_name"] = showSource.label
                    params["fallback_reason"] = "show_failure"
                }.apply {
                    // Headers come from the auction data passed in, not from the PlacementShow's
                    // winner info used in onWillShowAd.
                    headers = auctionData.toAuctionHeaders()
                }
                EventTracker.track(
                    analyticsReporter.blockingEventSender,
                    fallbackEvent,
                    "event",
                    fallbackEvent,
                    false
                )
            }

        // Success handler. Only onWinnerSelected is used, and it is called right after the network
        // show is wired.
        val onShowAd = ShowAdAction(
            adType,
            this,
            placementShow,
            mediationRequest,
            placementIndex,
            onDisplayResult,
            adRequestInfo
        )

        // Failure handler, invoked directly in both no-fill branches below. It is not passed to
        // observeDisplay.
        val onShowError = ShowErrorAction(
            mediationRequest,
            adType,
            this,
            placementIndex,
            onDisplayResult,
            placementShow
        )

        val showMediationRequest = placementShow.placementRequestResult.mediationRequest

        // There are three outcomes. A fill with a network result is shown. A fill without a
        // network result, or no fill on a request that was not cancelled, sends a NOT_READY /
        // NO_FILL result to the display stream and to onShowError. A cancelled request without a
        // fill emits nothing.
        if (placementShow.placementRequestResult.hasFill) {
            Logger.info("PlacementShow - the placement request has a fill")

            val networkResult = placementShow.placementRequestResult.networkResult

            if (networkResult == null) {
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY,
                        "There's no fill to show",
                        RequestFailure.NO_FILL
                    )
                ).let {
                    // The result goes to the ad display's stream before the error handler runs, so
                    // stream listeners get it even when onDisplayResult is null.
                    placementShow.adDisplay.displayEventStream.sendEvent(it)
                    onShowError(it)
                }

                return placementShow
            }

            // The future returned here is what observeDisplay watches, together with the timeout
            // and the three callbacks defined above.
            val onShowFuture =
                placementShow.showNetworkAd(networkResult, onWillShowAd)

            placementShow.observeDisplay(
                onShowFuture,
                displayTimeout,
                showMediationRequest,
                placementShow.showSource,
                onWillShowAd,
                onFailToShow,
                onFallbackAttempt
            )

            // Called without waiting on onShowFuture, so banner timeout, lifecycle event,
            // post-display work and impression recording are all registered straight away.
            onShowAd.onWinnerSelected(
                placementShow.adDisplay,
                networkResult
            )

        } else if (!showMediationRequest.isCancelled) {
            val result = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.NOT_READY,
                    "No fill for this request",
                    RequestFailure.NO_FILL
                )
            )

            placementShow.adDisplay.displayEventStream.sendEvent(result)
            onShowError.invoke(result)
        }

        return placementShow
    }

    /**
     * Acts only for banners; other ad types return at once. If the stream's first event has not
     * completed within 5 seconds, a TIMEOUT BannerErrorResult is sent into the same stream. A
     * first event that arrives in time leaves the stream untouched.
     */
    internal fun scheduleBannerTimeout(adDisplay: AdDisplay, adType: Constants.AdType) {
        if (adType == Constants.AdType.BANNER) {
            val firstEventFuture = adDisplay.displayEventStream.firstEventFuture
            // Mirror the first display event into a future that fails after 5 seconds without one
            val future = SettableFuture.create<DisplayResult>()
            // ForwardingListener copies the first event's outcome into the settable future, so the
            // timeout is applied to that future rather than to the stream's own.
            firstEventFuture.addListener(ForwardingListener(firstEventFuture, future), executorService)
            FutureUtils.withTimeout(future, executorService, 5L, TimeUnit.SECONDS)
                .addListener({ _, throwable: Throwable? ->
                    if (throwable != null) {
                        // Only a failure whose cause is a TimeoutException sends the banner error.
                        // Success, or any other throwable, sends nothing.
                        if (throwable.cause is TimeoutException) {
                            adDisplay.displayEventStream.sendEvent(
                                BannerErrorResult(
                                    DisplayResult.Error(
                                        DisplayResult.ErrorType.TIMEOUT,
                                        "An unknown error occurred - the ad failed to show",
                                        RequestFailure.INTERNAL
                                    )
                                )
                            )
                        }
                    }
                }, executorService)
        }
    }

    /**
     * Post-display work for a shown ad. The listener ignores both the combined result and any
     * error, so the same steps run whenever the combined future completes. Steps: remove
     * invalidated fills, queue a MediateRequestTask, and then, for requests outside the test
     * suite, report those fills on close and possibly start auto-refresh.
     */
    internal fun awaitDisplayed(
        placementsHandler: PlacementsHandler,
        mediationRequest: MediationRequest,
        adDisplay: AdDisplay,
        adType: Constants.AdType,
        placementIndex: Int
    ) {
        FutureUtils.whenAllSucceed(
            executorService,
            adDisplay.adDisplayedListener,
            adDisplay.activityStarted
        ).addListener(
            { _, _ ->
                val invalidatedFills = placementsHandler.removeInvalidatedFills(adType)

                mediationManager.clearInvalidatedFills(invalidatedFills, adType)

                val isTestSuite = mediationRequest.isTestSuiteRequest
                // The test-suite flag goes both into the task and to the requester.
                mediateEndpointHandler.requester.request(
                    MediateRequestTask(mediateEndpointHandler, isTestSuite),
                    isTestSuite
                )

                if (!isTestSuite) {
                    adDisplay.closeListener.addListener(
                        { _, _ ->
                            mediationManager.reportInvalidatedFills(invalidatedFills, adType)
                        },
                        executorService
                    )

                    // Auto-refresh is started only when auto-request is enabled for this placement
                    // and type, and never for banners. For example, an auto-request-enabled
                    // interstitial restarts, while a banner does not.
                    if (autoRequestController.isAutoRequestEnabled(
                            placementIndex,
                            adType
                        ) && adType != Constants.AdType.BANNER
                    ) {
                        mediationManager.startAutoRefresh(mediationRequest)
                    }
                }
            },
            executorService
        )
    }
}
