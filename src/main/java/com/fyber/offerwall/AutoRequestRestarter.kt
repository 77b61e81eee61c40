/*
 * Restarts auto-requests that seem stuck after the user moves to an activity unrelated to the
 * shown ads and then returns. Show events of displayed non-banner ads with auto-request enabled
 * are kept in showEvents until their ad closes, and both updates run on scheduledExecutor. Each
 * activity change sets or clears a pending flag. The next resume from the pause signal consumes
 * that flag by reporting every tracked ad as closed. start wires up the three event sources and
 * must run before anything is tracked.
 */
package com.fyber.offerwall

import ad.mediation.AppPauseSignal
import android.app.Activity
import android.app.Application
import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.offerwall.AdLifecycleEvents.Event as AdLifecycleEvent
import com.fyber.offerwall.AdLifecycleEvents.AdShowLifecycleEvent
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

internal class AutoRequestRestarter(
    private val autoRequestController: AutoRequestController,
    scheduledExecutor: ScheduledThreadPoolExecutor
) : EventStream.EventListener<AdLifecycleEvent>, PauseSignal.Listener, ActivityProvider.ActivityChangeListener {
    private val scheduledExecutor: ScheduledExecutorService = scheduledExecutor
    // Set when the app switched to an activity that belongs to none of the shown ads' networks
    private val restartPending = AtomicBoolean(false)
    /**
     * Holds activity.toString() of the last reported activity; a change is any difference in that
     * string.
     */
    private var lastActivityName: String? = null
    /**
     * An immutable list replaced whole on each += or -=, so onResume and onActivityChanged iterate
     * over a snapshot.
     */
    private var showEvents: List<AdShowLifecycleEvent> = emptyList()

    fun start(
        application: Application,
        activityProvider: ActivityProvider,
        adLifecycleEventStream: AdLifecycleEvents,
    ) {
        application.registerActivityLifecycleCallbacks(
            AppPauseSignal(500, "Autorequest restarter signal").apply {
                pauseListeners.add(this@AutoRequestRestarter)
            }
        )

        adLifecycleEventStream.events.addListener(this, scheduledExecutor)
        activityProvider.addActivityChangeListener(this)
    }

    override fun onEvent(event: AdLifecycleEvent) {
        // Only show events (type 1) of non-banner ads are tracked
        if (event.getEventType() != 1 || event.adType == Constants.AdType.BANNER) return
        // The cast relies on type 1 events being AdShowLifecycleEvent instances; any other class
        // would throw here.
        event as AdShowLifecycleEvent

        val displayedAd = event.displayedAd
        // The placement comes from the displayed ad, or else from the mediation manager only once
        // it has started; with no placement the event is ignored.
        val placement = if (displayedAd != null) {
            displayedAd.placementRequestResult.placement
        } else if (ServiceLocator.mediationManager?.isStarted() == true) {
            val placementForId = ServiceLocator.mediationManager!!.getPlacementForId(event.placementId)
            // We return null for dummy placement, as it's functioning essentially like a null placement
            if (placementForId !== Placement.DUMMY_PLACEMENT) placementForId else null
        } else null

        if (
            placement == null ||
            !autoRequestController.isAutoRequestEnabled(placement.id, event.adType)
        ) return


        event.adDisplay?.let { adDisplay ->
            adDisplay.adDisplayedListener?.addListener({ adDisplayed, _ ->
                if (adDisplayed == true) {
                    showEvents += event
                    adDisplay.closeListener.addListener({ _, _ ->
                        // We remove the event: if it is closed already, we don't need it anymore.
                        showEvents -= event
                    }, scheduledExecutor)
                }
            }, scheduledExecutor)
        }
    }

    override fun onResume(pauseSignal: PauseSignal) {
        // compareAndSet consumes the flag, so several resumes after one activity change restart
        // the ads only once.
        if (restartPending.compareAndSet(true, false)) {
            showEvents.forEach { event ->
                event.adDisplay?.let { adDisplay ->
                    "Autorequest for placement - %s and ad type - %s seems to be stopped. Let's `reboot` it..."
                        .format(event.mediationRequest.placementId, event.mediationRequest.adType)
                        .also { Logger.debug(it) }
                    // Reporting the ad as closed lets the stopped auto-request go on
                    adDisplay.closeListener.set(true)
                }
            }
        }
    }

    override fun onPause(pauseSignal: PauseSignal) {
    }

    override fun onActivityChanged(activityProvider: ActivityProvider, activity: Activity?) {
        // A null activity leaves both lastActivityName and the pending flag unchanged.
        activity ?: return
        val activityName = activity.toString()
        val changedActivity = activityName != lastActivityName
        lastActivityName = activityName
        // A restart is pending only when the activity differs from the last one and no tracked
        // ad's network adapter lists its local class name. Reporting the same activity again
        // clears the flag.
        restartPending.set(
            changedActivity
                    && showEvents.none {
                it.displayedAd?.fallbackResult?.networkAdapter?.activities?.contains(activity.localClassName) == true
            }
        )
    }
}
