/*
 * Keeps at most one banner view per placement id and tracks which placement holds each screen
 * location. A location key is either the target container's hashCode or the integer position, and
 * these keys share one map. showBanner chooses one of three paths: it rejects the call, moves the
 * existing view to a new location, or destroys the view and rebuilds it. hideBanner and
 * destroyBanner free the location key. Lifecycle events arrive on the scheduler, and a banner
 * whose show is confirmed is remembered so that a later swap can send a BannerEvent that carries
 * it.
 */
package com.fyber.offerwall

import android.app.Activity
import android.view.View
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.BannerErrorResult
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import ad.mediation.AdRequester
import ad.mediation.BannerContainer
import ad.mediation.BannerLifecycleListener
import mediation.BannerManager
import ad.mediation.BannerPopupContainer
import ad.mediation.ExecutorProvider
import ad.mediation.PopupBannerContainer
import ad.mediation.ScreenUtils

class BannerController(
    adLifecycleEventStream: AdLifecycleEvents,
    analyticsReporter: EventSink,
    executorService: ScheduledThreadPoolExecutor,
    mainThreadExecutorService: ExecutorProvider,
    screenUtils: ScreenUtils,
    displayManager: AdRequester,
    activityProvider: ContextReference
) : BannerManager {
    private val lifecycleEventStream: AdLifecycleEvents = adLifecycleEventStream
    private val analyticsReporter: EventSink = analyticsReporter
    private val scheduler: ScheduledExecutorService = executorService
    private val mainExecutor: ExecutorService = mainThreadExecutorService
    private val screenUtils: ScreenUtils = screenUtils
    private val displayManager: AdRequester = displayManager
    private val activityProvider: ActivityProvider = activityProvider

    init {
        subscribeToLifecycle()
    }

    /**
     * One live BannerView per placement id. destroyBanner removes the entry, but hideBanner keeps
     * it so that a later show can reuse the view.
     */
    private val bannersByPlacement = ConcurrentHashMap<Int, BannerView>()
    /**
     * Maps a location key (container hashCode, or position when there is no container) to the
     * placement id that occupies it. It is filled when a view is created or swapped and cleared on
     * hide, destroy or a successful swap.
     */
    private val containerPlacements = ConcurrentHashMap<Int, Int>()
    /**
     * Holds the show event for each placement whose ad display resolved to true. It is read when
     * views are swapped.
     */
    private val showEventsByPlacement = ConcurrentHashMap<Int, AdLifecycleEvents.AdShowLifecycleEvent>()

    /**
     * Only banner show events whose fromFill flag is false get a display listener. Every other
     * event type falls through with no effect.
     */
    private fun onLifecycleEvent(event: AdLifecycleEvents.Event) {
        when (event.eventType) {
            // 1 is the show event type
            1 -> {
                (event as AdLifecycleEvents.AdShowLifecycleEvent)
                    .takeIf { it.mediationRequest.adType == Constants.AdType.BANNER && !it.fromFill }
                    ?.let { awaitAdDisplayed(it, event) }
            }
            else -> {}
        }
    }

    /**
     * Both event arguments are the same object, because awaitAdDisplayed receives the event and
     * its cast copy. A false or null result, or a failure, leaves the map as it is.
     */
    private fun onAdDisplayedResult(
        adShowLifecycleEvent: AdLifecycleEvents.AdShowLifecycleEvent,
        adLifecycleEvent: AdLifecycleEvents.AdShowLifecycleEvent,
        isAdDisplayed: Boolean?,
        error: Throwable?
    ) {
        if (isAdDisplayed == true) {
            showEventsByPlacement.put(adShowLifecycleEvent.mediationRequest.placementId, adLifecycleEvent)
        }
    }

    /**
     * Worked example: placement 5 is visible at position 1 and is shown again at position 1. The
     * first condition fails because the view is visible. The position key 1 is present, so the
     * location counts as busy with occupier 5. The call then takes the swap path and only logs
     * "can't swap".
     */
    override fun showBanner(activity: Activity, mediationRequest: MediationRequest) {
        val placementId: Int = mediationRequest.placementId
        var bannerView: BannerView? = bannersByPlacement.get(placementId)
        // Missing options are created and written back to the request, so the new BannerView built
        // from this request sees the same options object.
        var internalBannerOptions: InternalBannerOptions = mediationRequest.internalBannerOptions
            ?: InternalBannerOptions().also { mediationRequest.internalBannerOptions = it }

        // A banner already at this placement that is hidden or pending destroy does not count as
        // occupying its location. The target container or position is looked up to see whether
        // another placement holds it.
        val (isBannerLocationBusy, locationOccupier) =
            if (bannerView != null && (bannerView.waitingDestroy.get() || bannerView.visibility != View.VISIBLE) &&
                containerPlacements[internalBannerOptions.container?.hashCode() ?: internalBannerOptions.position]
                    .let { it == null || it == placementId }
            ) {
                false to null
            } else if (internalBannerOptions.container != null) {
                // With a container, only the container's hashCode key is checked, even if a
                // position is also set.
                if (containerPlacements.containsKey(internalBannerOptions.container?.hashCode() ?: 0)) {
                    true to containerPlacements[internalBannerOptions.container?.hashCode() ?: 0]!!
                } else {
                    false to null
                }
            } else if (containerPlacements.containsKey(internalBannerOptions.position)) {
                true to containerPlacements[internalBannerOptions.position]!!
            } else {
                false to null
            }

        // A view that is pending destroy is treated like no view at all, so a new one replaces it
        // in the map.
        if (bannerView == null || bannerView.waitingDestroy.get()) {
            if (isBannerLocationBusy) {
                val errorResult = BannerErrorResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's already a banner (placement id - $locationOccupier) at this location. Please destroy it first.",
                        RequestFailure.CANCELED
                    )
                )
                // Nothing is created. The failure is reported as a banner show event with a
                // CANCELED failure that names the placement holding the location.
                lifecycleEventStream.events.sendEvent(
                    AdLifecycleEvents.AdShowLifecycleEvent(
                        placementId,
                        errorResult,
                        Constants.AdType.BANNER
                    )
                )
            } else {
                Logger.debug("BannerController - Creating a new banner ad")
                bannerView = BannerView(
                    activity,
                    placementId,
                    mediationRequest,
                    this,
                    scheduler,
                    mainExecutor,
                    displayManager,
                    analyticsReporter,
                    activityProvider
                )

                // The view is registered before show() runs, so calls that arrive during showing
                // find it. The location key comes from the view's own options, not from the
                // request's options.
                bannersByPlacement[placementId] = bannerView
                val requestOptions = bannerView.internalBannerOptions
                if (requestOptions.container != null) {
                    containerPlacements[requestOptions.container?.hashCode() ?: 0] = placementId
                } else {
                    containerPlacements[requestOptions.position] = placementId
                }

                // A container gives a BannerContainer. Otherwise the banner pops up, using
                // PopupBannerContainer (with screen utils and this controller) under the unity3d
                // framework, or BannerPopupContainer for any other framework.
                val listener: BannerLifecycleListener = requestOptions.container?.let {
                    BannerContainer(it)
                } ?: run {
                    if ("unity3d" == Framework.framework) {
                        PopupBannerContainer(requestOptions, screenUtils, this)
                    } else {
                        BannerPopupContainer(requestOptions)
                    }
                }

                bannerView.show(activity, listener)
            }
        } else if (bannerView.internalBannerOptions.equalsExceptPositionOrContainer(internalBannerOptions)) {
            if (isBannerLocationBusy) {
                Logger.debug("BannerController - can't swap views now, banner (placement id - $locationOccupier) is currently using it")
            } else if (bannerView.loadedFuture.isDone()) {
                Logger.debug("BannerController - swapping views")
                val oldOptions = bannerView.internalBannerOptions
                val listener: BannerLifecycleListener = internalBannerOptions.container?.let {
                    BannerContainer(it)
                } ?: run {
                    if ("unity3d" == Framework.framework) {
                        PopupBannerContainer(internalBannerOptions, screenUtils, this)
                    } else {
                        BannerPopupContainer(internalBannerOptions)
                    }
                }
                // The location keys move only when swapContainer reports success. The old key is
                // freed first, then the key from the view's updated options is claimed.
                if (bannerView.swapContainer(internalBannerOptions, listener)) {
                    if (oldOptions.container != null) {
                        containerPlacements.remove(oldOptions.container?.hashCode() ?: 0)
                    } else {
                        containerPlacements.remove(oldOptions.position)
                    }
                    bannersByPlacement[placementId] = bannerView
                    val configuredOptions = bannerView.internalBannerOptions
                    if (configuredOptions.container != null) {
                        containerPlacements[configuredOptions.container?.hashCode() ?: 0] = placementId
                    } else {
                        containerPlacements[configuredOptions.position] = placementId
                    }
                }

                // This runs whether or not the swap succeeded. The BannerEvent carries the last
                // confirmed show event, or null if this placement never had one.
                bannerView.onViewsSwapped()
                lifecycleEventStream.events.sendEvent(
                    AdLifecycleEvents.BannerEvent(
                        mediationRequest.placementId,
                        showEventsByPlacement.get(placementId)
                    )
                )
            } else {
                Logger.warn("BannerController - can't swap views now, banner (placement id - $locationOccupier) is not yet loaded")
            }
        } else {
            // Options that differ beyond location cannot be swapped, so the old view is destroyed
            // and a fresh view is built, registered and shown.
            destroyBanner(placementId)
            Logger.debug("BannerController - Creating a new banner ad")
            bannerView = BannerView(
                activity,
                placementId,
                mediationRequest,
                this,
                scheduler,
                mainExecutor,
                displayManager,
                analyticsReporter,
                activityProvider
            )
            bannersByPlacement.put(placementId, bannerView)
            val configuredOptions = bannerView.internalBannerOptions
            if (configuredOptions.container != null) {
                containerPlacements[configuredOptions.container?.hashCode() ?: 0] = placementId
            } else {
                containerPlacements[configuredOptions.position] = placementId
            }

            val listener: BannerLifecycleListener = configuredOptions.container?.let {
                BannerContainer(it)
            } ?: run {
                if ("unity3d" == Framework.framework) {
                    PopupBannerContainer(configuredOptions, screenUtils, this)
                } else {
                    BannerPopupContainer(configuredOptions)
                }
            }

            bannerView.show(activity, listener)
        }
    }

    /**
     * In AUTO mode the banner's refresh interval is reported, and in every other mode 0 is
     * reported. A refresh actually runs only in MANUAL mode with a OneShotRetryTask retry manager.
     * A null refresh mode falls into the skip branch, and an unknown placement does nothing.
     */
    @Synchronized
    override fun triggerManualRefresh(placementId: Int) {
        bannersByPlacement[placementId]?.run {
            val refreshMode = mediationRequest.internalBannerOptions?.refreshMode
            val intervalInSeconds =
                if (refreshMode == BannerOptions.RefreshMode.AUTO) mediationRequest.getBannerRefreshInterval() else 0
            eventReporter.reportManualRefreshRequested(mediationRequest, intervalInSeconds)

            val manualRetryManager: OneShotRetryTask? = when (refreshMode) {
                BannerOptions.RefreshMode.MANUAL -> {
                    if (retryManager is OneShotRetryTask) {
                        Logger.debug("BannerView - Banner manual refresh called, let's proceed with the refresh.")
                        retryManager as OneShotRetryTask
                    } else {
                        Logger.debug("BannerView - Banner manual refresh called now but for some unknown reason, the retry manager is not set to be manual, not proceeding with the refresh now. \uD83E\uDD84")
                        null
                    }
                }
                else -> {
                    Logger.debug("BannerView - Banner manual refresh called now but the banner is on refresh mode [$refreshMode], not performing a refresh now.")
                    eventReporter.reportManualRefreshSkipped(mediationRequest, intervalInSeconds)
                    null
                }
            }
            manualRetryManager?.tryRetry()
        }

    }

    @Synchronized
    override fun destroyBanner(placementId: Int) {
        // The view leaves the map in every case. Its location key is freed and destroy() is called
        // only if prepareDestroy() returns true.
        bannersByPlacement.remove(placementId)?.run {
            if (prepareDestroy()) {
                val oldOptions = internalBannerOptions
                if (oldOptions.container != null) {
                    containerPlacements.remove(oldOptions.container?.hashCode() ?: 0)
                } else {
                    containerPlacements.remove(oldOptions.position)
                }
                destroy()
            }
        }
    }


    /**
     * The location key is freed so another placement can show there. The view stays registered,
     * and a view that is already GONE is left alone.
     */
    override fun hideBanner(placementId: Int) {
        bannersByPlacement[placementId]?.run {
            if (visibility != View.GONE) {
                val oldOptions = internalBannerOptions
                if (oldOptions.container != null) {
                    containerPlacements.remove(oldOptions.container?.hashCode() ?: 0)
                } else {
                    containerPlacements.remove(oldOptions.position)
                }
                hide()
            }
        }
    }

    @Synchronized
    override fun showBannerWithOptions(options: BannerOptions, activity: Activity, placementId: Int) {
        // Builds a new banner request for the placement that carries the given options, then goes
        // through the normal showBanner path.
        val mediationRequest = MediationRequest(Constants.AdType.BANNER, placementId).apply {
            internalBannerOptions = options.internalOptions
        }
        showBanner(activity, mediationRequest)
    }


    private fun awaitAdDisplayed(
        adShowLifecycleEvent: AdLifecycleEvents.AdShowLifecycleEvent,
        adLifecycleEvent: AdLifecycleEvents.AdShowLifecycleEvent
    ) {
        // If the event has no ad display or no displayed listener, nothing is registered. The
        // callback runs on the scheduler.
        adShowLifecycleEvent.adDisplay?.adDisplayedListener?.apply {
            addListener(
                { result: Boolean?, error: Throwable? ->
                    onAdDisplayedResult(
                        adShowLifecycleEvent, adLifecycleEvent, result, error
                    )
                }, scheduler
            )
        }
    }

    private fun subscribeToLifecycle() {
        // Every lifecycle event is delivered on the scheduler, not on the caller's thread.
        lifecycleEventStream.events
            .addListener(
                { event: AdLifecycleEvents.Event ->
                    onLifecycleEvent(event)
                }, scheduler
            )
    }
}
