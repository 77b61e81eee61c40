/*
 * Holds analytics events in a bounded queue until the queue is first drained, then sends new
 * events straight through. Each send wraps the reporter call in a task, directly or gated on
 * foreground state, and registers a RetryOnSuccessTask as the response callback. That task's
 * finish hook sends the next queued event, so queued events go out one at a time in order. Once
 * the queue is found empty, queueDrained is set and later events bypass the queue.
 */
package com.fyber.offerwall

import com.fyber.fairbid.internal.Logger
import ad.mediation.EventReporter
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

class QueuingEventSender(
    private val sender: EventReporter,
    ioExecutor: ScheduledThreadPoolExecutor,
    private val foregroundRunnableFactory: PausableTask.Dependencies,
) {
    private val ioExecutor: ScheduledExecutorService = ioExecutor
    val queueDrained = AtomicBoolean(false)
    /**
     * offer returns false when the 10000 slots are full, and that event is then not kept.
     */
    val pendingEvents = ArrayBlockingQueue<AnalyticsEvent>(REQUEST_EVENT_QUEUE_MAX_SIZE)

    /**
     * Gates the send on the foreground state taken from activityProvider at the moment the task is
     * created.
     */
    private fun createForegroundTask(pausableMethod: () -> Unit): PausableTask {
        val runnable = Runnable { pausableMethod() }
        return PausableTask(
            runnable,
            foregroundRunnableFactory.activityProvider.getForegroundState(),
            ioExecutor
        )
    }

    /** Events wait in the queue until the start event is answered (the queue is drained). */
    fun sendEvent(event: AnalyticsEvent, forceSend: Boolean) {
        if (queueDrained.get()) send(event, forceSend) else pendingEvents.offer(event)
    }

    fun send(event: AnalyticsEvent, forceSend: Boolean) {
        val eventHandler = EventResponseHandler(event.type.code)

        val runnable =
            if (forceSend) {
                Runnable {
                    sender.sendEvent(event, eventHandler)
                }
            } else {
                createForegroundTask {
                    sender.sendEvent(event, eventHandler)
                }
            }

        // Once this event is done, send the next pending one, if any
        val onFinish: () -> Unit = {
            pendingEvents.poll()?.let { eventToSend ->
                Logger.debug("[${TAG}] The event ${eventToSend.type.code} will now be sent")
                this.send(eventToSend, false)
            } ?: run {
                // compareAndSet only ever moves the flag from false to true; nothing here resets
                // it.
                queueDrained.compareAndSet(false, true)
            }
        }

        val callback = RetryOnSuccessTask(runnable, ioExecutor, onFinish)
        // The handler keeps the callback so the response to this event can drive it.
        eventHandler.callbacks.add(callback)
        callback.start()
    }

    companion object {
        private const val REQUEST_EVENT_QUEUE_MAX_SIZE = 10000

        private const val TAG = "QueuingEventSender"
    }
}
