package com.fyber.offerwall

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs a task again after a delay that grows with each retry, until the backoff is reset.
 */
open class RetryingTask(
    private val task: Runnable,
    val backoff: Backoff,
    private val executor: ScheduledExecutorService,
) {
    @Volatile
    var resetRequested = false

    @Volatile
    var scheduledRetry: ScheduledFuture<*>? = null

    /** Set when the task is no longer wanted; a retry then runs nothing. */
    @Volatile
    var stopped = false

    /**
     * The first run is immediate; only retries wait.
     */
    fun start() = executor.execute(task)

    fun retry() {
        // stopped is read when the delay ends, so stopping after a retry is scheduled still skips
        // that run.
        scheduledRetry = executor.schedule({ if (!stopped) onRetryTick() }, backoff.nextDelayMillis(), TimeUnit.MILLISECONDS)
    }

    /**
     * Subclasses may do more on each tick; by default it just runs the task again.
     */
    open fun onRetryTick() {
        task.run()
    }

    /** Starts over: the backoff from its first delay. */
    open fun resetState() {
        // Clears the reset request before the backoff starts over.
        resetRequested = false
        backoff.reset()
    }

    /** Delays of first, first*factor, ... up to max milliseconds. */
    open class Backoff(private val firstMillis: Long, private val factor: Int, private val maxMillis: Long) {
        private var next = firstMillis

        /**
         * Returns the current delay, then grows it: first 1000, factor 2, max 5000 gives 1000,
         * 2000, 4000, 5000, 5000.
         */
        @Synchronized
        open fun nextDelayMillis(): Long = next.also { next = minOf(next * factor, maxMillis) }

        @Synchronized
        open fun reset() {
            next = firstMillis
        }
    }

    /** Delays taken in turn from the list; the last one repeats. */
    class AutoRequestRetryState(private val delays: LongArray, private val unit: TimeUnit) :
        Backoff(unit.toMillis(delays[0]), 1, unit.toMillis(delays[0])) {
        private var index = 0

        /**
         * The index only grows, and past the end the last delay repeats: delays 5, 10 and 30 in
         * seconds give 5000, 10000, 30000, 30000 ms.
         */
        @Synchronized
        override fun nextDelayMillis(): Long = unit.toMillis(delays[minOf(index++, delays.size - 1)])

        @Synchronized
        override fun reset() {
            // Starts again at the first delay; the parent's own delay is never read, since both
            // methods are overridden.
            index = 0
        }
    }
}
