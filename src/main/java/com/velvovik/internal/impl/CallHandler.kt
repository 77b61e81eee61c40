/*
 * Runs Runnables on a given looper and logs failures instead of letting them escape.
 * scheduleAction runs or posts short delays and sends longer ones as timed messages with the delay
 * stored in arg1. dispatchMessage returns those messages to dispatchAction, which reschedules
 * active RepeatingTasks with the same delay.
 */
package com.velvovik.internal.impl

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.RepeatingTask
import java.lang.ref.WeakReference

class CallHandler(looper: Looper) : Handler(looper) {

    /**
     * Reschedules only when delay is above 5; posted actions arrive with arg1 0, so they never
     * repeat. In test mode errors are rethrown; otherwise they are reported as "main" when raised
     * on this handler's own looper and "internal" otherwise, and any reporting failure is
     * swallowed.
     */
    fun dispatchAction(delay: Int, action: Runnable) {
        try {
            action.run()

            if (delay > 5 && action is RepeatingTask && action.isActive()) {
                scheduleAction(delay, action)
            }
        } catch (e: Throwable) {
            if (CoreServices.isTestMode()) throw e

            try {
                Log.e("CAS.AI", "CallHandler: ${e.javaClass.name}", e)
                if (looper == Looper.myLooper()) {
                    ErrorLogger.sendInternalStack(e, "main")
                } else {
                    ErrorLogger.sendInternalStack(e, "internal")
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Below 50 ms the delay is ignored: under 1 ms on this looper the action runs inline, and
     * otherwise it is posted; no handle is returned. From 50 ms up, for example 100, the message
     * fires at uptime plus 100, and the returned task can cancel it.
     */
    fun scheduleAction(delay: Int, action: Runnable): CancellableTask? {
        if (delay < 50) {
            if (delay < 1 && looper == Looper.myLooper()) {
                dispatchAction(0, action)
            } else {
                post(action)
            }
            return null
        }

        val event = Message.obtain(this, action)

        val job: CancellableTask = if (action is CancellableTask) {
            action.attachHandler(this)
            action
        } else {
            WeakHandlerJob(action, this)
        }
        event.arg1 = delay
        try {
            if (sendMessageAtTime(event, SystemClock.uptimeMillis() + delay)) {
                return job
            }
            Log.e("CAS.AI", "CallHandler send job failed. See warnings for information.")
        } catch (e: IllegalStateException) {
            Log.e("CAS.AI", "CallHandler send job failed: ${e.javaClass.name}", e)
        }
        return null
    }

    override fun dispatchMessage(msg: Message) {
        val waitTime = msg.arg1
        val callback = msg.callback
        if (callback != null) {
            dispatchAction(waitTime, callback)
        }
    }

    /**
     * Handle for plain Runnables: cancel removes queued messages for the wrapped runnable and
     * clears both references, after which isActive is false.
     */
    private class WeakHandlerJob(
        work: Runnable,
        private var handler: Handler?
    ) : CancellableTask {

        private var work by WeakHolder<Runnable>(work)

        override fun run() {
            work?.run()
        }

        override fun isActive(): Boolean = work != null && handler != null

        override fun attachHandler(handler: Handler) {
            this.handler = handler
        }

        override fun cancel() {
            work?.let {
                handler?.removeCallbacks(it)
                work = null
            }
            handler = null
        }
    }
}
