package com.fyber.offerwall

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs a task again after a delay that grows with each retry, until the backoff is reset.
 */
class RetryingTask(
    private val task: Runnable,
    val backoff: Backoff,
    private val executor: ScheduledExecutorService,
) {
    @Volatile
    var resetRequested = false

    @Volatile
    var scheduledRetry: ScheduledFuture<*>? = null

    fun retry() {
        scheduledRetry = executor.schedule(task, backoff.nextDelayMillis(), TimeUnit.MILLISECONDS)
    }

    /** Delays of first, first*factor, ... up to max milliseconds. */
    class Backoff(private val firstMillis: Long, private val factor: Int, private val maxMillis: Long) {
        private var next = firstMillis

        @Synchronized
        fun nextDelayMillis(): Long = next.also { next = minOf(next * factor, maxMillis) }

        @Synchronized
        fun reset() {
            next = firstMillis
        }
    }
}
