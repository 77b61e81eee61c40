/*
 * Keeps a live set of network models whose ads are currently displayed, so callers can ask whether
 * an instance of an ad type is on screen. track attaches three listeners to an AdDisplay, all run
 * on the given executor, and each adds the model to or removes it from one shared set.
 * isInstanceOnScreen reads that set under the same lock that the listeners use.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel

import java.util.concurrent.ScheduledExecutorService

/**
 * Class used to determine whether a given network instance is being shown to the user or not.
 */
class OnScreenAdTracker(val executorService: ScheduledExecutorService, val networkToTrack: String) {

    /**
     * Insertion-ordered set that holds a model at most once, however many shown events arrive;
     * every read and write locks on this set because the listeners run on executor threads.
     */
    val onScreenNetworks = LinkedHashSet<NetworkModel>()

    /**
     * Only events delivered to these listeners change the set, so an ad displayed without a call
     * to track is never reported as on screen.
     */
    fun track(networkModel: NetworkModel, adDisplay: AdDisplay) {
        adDisplay.adDisplayedListener.addListener(
            { wasShown, error ->
                Logger.debug("OnScreenAdTracker - adDisplayed event received for ($networkToTrack) with status $wasShown")

                Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")
                // A null or false status counts as not shown, so it also removes the model.
                synchronized(onScreenNetworks) { if (wasShown == true) onScreenNetworks.add(networkModel) else onScreenNetworks.remove(networkModel) }
                Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
            },
            executorService
        )

        adDisplay.closeListener.addListener(
            { wasNotified, error ->
                Logger.debug("OnScreenAdTracker - close event received for ($networkToTrack)")

                Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")
                synchronized(onScreenNetworks) { onScreenNetworks.remove(networkModel) }
                Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
            },
            executorService
        )

        adDisplay.displayEventStream.addListener(
            { result ->
                Logger.debug("OnScreenAdTracker - event $result from display event stream received for ($networkToTrack)")

                Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")
                // All other display results are ignored; only a destroyed banner takes the model
                // off screen.
                if (result.wasBannerDestroyed) {
                    synchronized(onScreenNetworks) { onScreenNetworks.remove(networkModel) }
                }
                Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
            },
            executorService
        )
    }

    fun isInstanceOnScreen(adType: Constants.AdType, instanceId: String): Boolean {
        // Matches on instance id and ad type together, so the same instance id under another ad
        // type returns false.
        val isOnScreen = synchronized(onScreenNetworks) { onScreenNetworks.any { it.instanceId == instanceId && it.adType == adType } }
        Logger.debug("OnScreenAdTracker - isInstanceOnScreen? (instanceId: $instanceId, adType $adType) -> $isOnScreen")
        Logger.debug("OnScreenAdTracker - networkToTrack: $networkToTrack")

        return isOnScreen
    }
}
