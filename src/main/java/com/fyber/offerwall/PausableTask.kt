package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * A utility task to be used as a substitute in the asynchronous executor.
 * This utility handles pausing the tasks as defined by the [PauseSignal] and
 * publishing them to the executor when the [task] can be run.
 *
 * @property task task to run
 * @property pauseSignal signal to handle pausing the tasks
 * @property executor executor to run the tasks on
 */
class PausableTask(private val task: Runnable,
                            private val pauseSignal: PauseSignal,
                            private val executor: ExecutorService) : Runnable {

    /**
     * If paused, the task is deferred until the next resume; otherwise it is submitted at once.
     */
    override fun run() {
        if (pauseSignal.paused.get()) {
            val listener: PauseSignal.Listener = object: PauseSignal.Listener {
                override fun onResume(pauseSignal: PauseSignal) {
                    // Removing itself first makes the deferred task run only once, even if the
                    // signal resumes again.
                    pauseSignal.pauseListeners.remove(this)
                    executor.execute(task)
                }

                override fun onPause(pauseSignal: PauseSignal) {

                }
            }

            pauseSignal.pauseListeners.add(listener)
            if (!pauseSignal.paused.get() && pauseSignal.pauseListeners.remove(listener)) {
                executor.execute(task)
            }
        } else {
            executor.execute(task)
        }
    }

    /**
     * Narrows the concrete context reference and scheduled executor to the interfaces the task
     * needs.
     */
    class Dependencies(
        activityProvider: ContextReference,
        executor: ScheduledThreadPoolExecutor
    ) {
        internal val activityProvider: ActivityProvider = activityProvider
        internal val executor: ExecutorService = executor
    }
}
