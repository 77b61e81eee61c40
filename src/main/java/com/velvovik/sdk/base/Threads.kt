/*
 * Gives one place to run work on three targets: the main looper, a dedicated background looper
 * thread, and a pool of up to four threads. Handler posts go through CallHandler, whose
 * scheduleAction returns a CancellableTask for delayed work. callOnMainThread runs a Callable on
 * the main thread and blocks the caller until the result is ready.
 */
package com.velvovik.sdk.base

import android.os.HandlerThread
import android.os.Looper

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.velvovik.internal.impl.CallHandler
import com.velvovik.internal.impl.CASThreadFactory
import com.velvovik.internal.services.CoreServices

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object Threads {

    private val mainHandler = CallHandler(Looper.getMainLooper())

    /**
     * The thread starts when this object is first used and is never quit here, so it lives as long
     * as the process.
     */
    private val backgroundHandler: CallHandler = run {
        val thread = HandlerThread("CASHandler")
        thread.start()
        CallHandler(thread.looper)
    }

    /**
     * The pool has four core and four maximum threads and an unbounded queue, so extra tasks wait
     * rather than create threads. Idle threads, core threads included, exit after 5 seconds.
     */
    private var executor = ThreadPoolExecutor(
        4, 4, 5, TimeUnit.SECONDS,
        LinkedBlockingQueue(), CASThreadFactory()
    ).apply {
        allowCoreThreadTimeOut(true)
    }

    fun isEnabled(): Boolean {
        return !CoreServices.isAdsDisabled()
    }

    fun getBackgroundHandler(): CallHandler = backgroundHandler

    fun postOnBackgroundNow(@WorkerThread action: Runnable) {
        backgroundHandler.scheduleAction(0, action)
    }

    fun postOnBackground(@WorkerThread action: Runnable) {
        backgroundHandler.post(action)
    }

    fun postOnBackgroundDelayed(delay: Int, @WorkerThread action: Runnable): CancellableTask? {
        return backgroundHandler.scheduleAction(delay, action)
    }

    fun executeOnPool(action: Runnable) {
        executor.execute(action)
    }

    fun postOnMain(@MainThread action: Runnable) {
        mainHandler.scheduleAction(0, action)
    }

    fun postOnMainDelayed(delay: Int, @MainThread action: Runnable): CancellableTask? {
        return mainHandler.scheduleAction(delay, action)
    }

    fun <T> callOnMainThread(timeoutSeconds: Long, @MainThread action: Callable<T>): T {
        // When already on the main looper, the action is called directly, because posting it and
        // waiting would block the very thread that must run it.
        return if (mainHandler.looper == Looper.myLooper()) {
            action.call()
        } else {
            val futureTask = FutureTask(action)
            mainHandler.post(futureTask)
            // Zero means wait without limit. Otherwise get throws TimeoutException after
            // timeoutSeconds, and an exception thrown by the action surfaces as
            // ExecutionException.
            if (timeoutSeconds == 0L) {
                futureTask.get()
            } else {
                futureTask.get(timeoutSeconds, TimeUnit.SECONDS)
            }
        }
    }
}
