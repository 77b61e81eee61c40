/*
 * Keeps at most one expiry timer per AuctionData in a concurrent map. getOrCreateTimer reuses a
 * stored timer or, when the data reports a positive expiry, builds a wrapper on the scheduled
 * executor, stores it and attaches an ExpirationCallback pointing back to this registry.
 * pauseExpiration cancels and drops a timer, while remove only drops the map entry.
 */
package com.fyber.offerwall

import com.fyber.fairbid.internal.Utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

class ExpirationTimerRegistry(private val executorService: ScheduledThreadPoolExecutor, private val clockHelper: Utils.ClockHelper) {
    private val activeTimers: ConcurrentHashMap<AuctionData, ExpirableObjectWrapper> =
        ConcurrentHashMap()

    fun getOrCreateTimer(expirable: AuctionData): ExpirableObjectWrapper? {
        return activeTimers[expirable] ?: expirable
            .expiresIn()
            ?.takeIf { it.toLong() > 0L }
            ?.let {
                ExpirableObjectWrapper(
                    expirable,
                    clockHelper,
                    executorService
                ).also { expirableObjectWrapper ->
                    activeTimers[expirable] = expirableObjectWrapper
                    expirableObjectWrapper.addListener(
                        ExpirationCallback(
                            this,
                            expirable
                        )
                    )
                }
            }
    }

    /** The fill about to show no longer expires: its timer is cancelled and dropped. */
    fun pauseExpiration(expirable: AuctionData?) {
        expirable?.let { activeTimers.remove(it)?.cancel() }
    }

    fun remove(expirable: AuctionData) {
        activeTimers.remove(expirable)
    }
}
