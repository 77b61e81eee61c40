/*
 * Retry task that retries only on demand: the regular tick does nothing, and tryRetry runs the
 * parent's tick once per reset.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.banner.internal.BannerTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class OneShotRetryTask(
    task: BannerTask,
    retrySchedule: RetryingTask.Backoff,
    executorService: ScheduledExecutorService
) : RetryingTask(task, retrySchedule, executorService) {

    val canRetry = AtomicBoolean(true)

    override fun resetState() {
        super.resetState()
        canRetry.set(true)
    }

    /**
     * With this empty override, ticks reaching this object are ignored; only tryRetry calls the
     * parent's tick.
     */
    override fun onRetryTick() {
        // no-op
    }

    // Runs a single retry tick until the state is reset again
    fun tryRetry() {
        // compareAndSet lets exactly one caller through between resets, even when several call at
        // once.
        if (canRetry.compareAndSet(true, false)) {
            super.onRetryTick()
        }
    }
}
