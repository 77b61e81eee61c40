/*
 * Runs a task through RetryingTask, calling the success lambda when success is reported and
 * retrying when failure is reported.
 */
package com.fyber.offerwall

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class RetryOnSuccessTask(
    task: Runnable,
    executorService: ScheduledExecutorService,
    private val success: () -> Unit
) : RetryingTask(
    task,
    RetryingTask.AutoRequestRetryState(RETRY_DELAYS_SECONDS, TimeUnit.SECONDS),
    executorService
), CallbackResponseHandler.Listener {

    override fun onSuccess() {
        success()
    }

    override fun onFailure() {
        retry()
    }

    private companion object {
        /**
         * The successive waits between retries, in seconds, growing from 10 up to 300.
         */
        val RETRY_DELAYS_SECONDS = longArrayOf(10, 20, 40, 80, 160, 300)
    }
}
