package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * This class wraps a [Expirable] object and add the capability to register for the expiration of the object.
 */
class ExpirableObjectWrapper(
    expirable: AuctionData,
    private val clockHelper: Utils.ClockHelper,
    executorService: ScheduledExecutorService
) {

    private val expirable = expirable
    private val listeners: MutableList<ExpirationListener> = mutableListOf()
    private val expirationFuture: SettableFuture<Void>
    private val future = SettableFuture.create<Void>()

    init {
        // The timeout is the time left until expiration; for example an expiration at 10,000 ms
        // and a clock at 7,500 ms gives 2,500 ms.
        val timedFuture = FutureUtils.withTimeout(future, executorService, expirable.getExpirationTime() - clockHelper.currentTimeMillis, TimeUnit.MILLISECONDS)
        FutureUtils.addListener(timedFuture, executorService, SettableFuture.Listener<Void> { _, throwable ->
            onExpirationResult(throwable)
        })
        expirationFuture = timedFuture
    }

    /**
     * Called once the timed future settles; a timeout means expiry, any other outcome means
     * cancellation.
     */
    private fun onExpirationResult(throwable: Throwable?) {
        val hasExpired = FutureUtils.isTimeout(throwable)
        if (hasExpired) {
            expirable.onExpirationCompleted()
            Logger.debug("ExpirableObjectWrapper - AuctionData - Expiration reached - started at ${formatDuration(expirable.getStartTime())} for ${formatDuration(expirable.getDuration())}")
        } else {
            val remainingTime = expirable.getExpirationTime() - System.currentTimeMillis()
            expirable.onExpirationCompleted()
            Logger.debug("ExpirableObjectWrapper - AuctionData - Canceling the expiration - started at ${formatDuration(expirable.getStartTime())} for ${formatDuration(expirable.getDuration())}, remaining time ${formatDuration(remainingTime)} ")
        }
        // Listeners are copied and cleared before notifying, so each is told once and callbacks
        // can add listeners safely.
        listeners.toList().apply { listeners.clear() }.forEach {
            if (hasExpired) it.onExpired() else it.onCanceled()
        }
    }

    /** Ends the timer before the expiry: the listeners hear of a cancel. */
    fun cancel() {
        future.set(null)
    }

    /**
     * Add a listener for object expiration.
     * If the object has already expired or been canceled, the listener will be called immediately.
     *
     * @param listener the listener that will be notified on the expiration
     */
    fun addListener(listener: ExpirationListener) {
        // Late listeners are answered from the settled future instead of being stored.
        if (expirationFuture.isDone) {
            runCatching {
                expirationFuture.get()
                // A future completed without error counts as canceled, not expired.
                listener.onCanceled()
            }.onFailure {
                if (FutureUtils.isTimeout(it)) {
                    listener.onExpired()
                } else {
                    listener.onCanceled()
                }
            }
        } else {
            listeners.add(listener)
        }
    }

    interface ExpirationListener {
        fun onExpired()
        fun onCanceled()
    }

}
