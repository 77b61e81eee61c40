/*
 * Decides per placement whether ad requests may be re-issued automatically, and drives the
 * RetryingTask stored for each placement in retryStates. retryRequest only acts on placements that
 * already have an entry there. A pause flags every task for reset and cancels its scheduled retry.
 * A resume resets each task's backoff and retries it immediately.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.PlacementRetriever
import com.fyber.fairbid.sdk.placements.Placement
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class AutoRequestController(
    globalAutoRequestEnabled: AtomicBoolean,
    scheduledExecutorService: ScheduledThreadPoolExecutor,
    activityProvider: ContextReference,
    placementRetriever: PlacementRetriever,
) : PauseSignal.Listener {

    val autoRequestEnabled: AtomicBoolean = globalAutoRequestEnabled
    private val scheduler: ScheduledExecutorService = scheduledExecutorService
    private val activityProvider: ActivityProvider = activityProvider
    val placementRetriever: (Int) -> Placement = placementRetriever

    val autoRequestEnabledByPlacement = ConcurrentHashMap<Int, Boolean>()
    val retryStates = ConcurrentHashMap<Int, RetryingTask>()

    /**
     * Banners always auto-request. Otherwise a non-null capping setting on the placement's default
     * ad unit wins, then the override from setAutoRequestEnabled, then the global flag. For
     * example, capping null, override false and global true gives false.
     */
    fun isAutoRequestEnabled(
        placementId: Int,
        adType: Constants.AdType
    ): Boolean {
        if (adType == Constants.AdType.BANNER) {
            return true
        }

        return placementRetriever(placementId)
            .defaultAdUnit
            .capping.autoRequest
            ?: (autoRequestEnabledByPlacement[placementId]
                ?: autoRequestEnabled.get())
    }

    fun setAutoRequestEnabled(placementId: Int, enabled: Boolean) {
        autoRequestEnabledByPlacement[placementId] = enabled
    }

    fun retryRequest(
        placementId: Int,
        adType: Constants.AdType
    ) {
        if (!isAutoRequestEnabled(placementId, adType)) {
            Logger.debug("AutoRequestController - The placement $adType - $placementId is disabled for requesting")
            return
        }

        // With no stored task for the placement, nothing is retried.
        retryStates[placementId]?.apply {

            // A reset flagged by onPause is consumed here, so the next retry starts from the
            // initial backoff interval.
            if (resetRequested) {
                // Clear the pending reset and restart the backoff
                resetRequested = false
                backoff.reset()
            }

            // Retry when there is no pending retry, or when the next one is scheduled
            // in more than 50 milliseconds
            val isRetryPending = !resetRequested &&
                    (scheduledRetry?.getDelay(TimeUnit.MILLISECONDS) ?: 0L) <= 50 &&
                    scheduledRetry?.isDone == false

            // After the block above, resetRequested is always false. So a retry counts as pending
            // only when one is scheduled, not done, and due within 50 ms. For example, a scheduled
            // retry 30 ms away is left alone, while one 200 ms away, or none at all, triggers
            // retry().
            if (!isRetryPending) {
                Logger.debug("AutoRequestController - Retrying request for $adType - $placementId...")
                retry()
            }

        }
    }

    override fun onPause(signaler: PauseSignal) {
        retryStates.forEach { (placementId, retryingTask) ->
            Logger.debug("AutoRequestController - Resetting retry interval for placement $placementId")
            retryingTask.resetRequested = true
            // cancel(false) lets a retry that is already running finish; only runs that have not
            // started are stopped.
            retryingTask.scheduledRetry?.cancel(false)
        }
    }

    override fun onResume(signaler: PauseSignal) {
        retryStates.forEach { (placementId, retryingTask) ->
            Logger.debug("AutoRequestController - Resuming retry mechanism for placement $placementId")
            retryingTask.resetRequested = false
            retryingTask.backoff.reset()
            // retry() is called for every stored task, not only those whose retry was cancelled
            // during the pause.
            retryingTask.retry()
        }
    }

}
