/*
 * A start-up task whose result waits on the future held by BaseStartTask, except when the
 * advertising id is disabled.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import ad.mediation.AdvertisingSettings

internal class OfferWallStartTask(
    contextReference: ContextReference,
    activityProvider: ContextReference,
    private val offerWallStartOptions: OfferWallStartOptions,
    fairBidStartOptions: AdvertisingSettings,
    callable: Callable<Future<*>?>
) : BaseStartTask(contextReference, activityProvider, fairBidStartOptions, callable) {

    override fun createResult(timeout: Long): AdCacheRequests.CacheResult? {
        // Returns null straight away, without waiting on or reading the future.
        if (offerWallStartOptions.isAdvertisingIdDisabled) {
            // Nothing to wait for while the advertising id is disabled
            return null
        } else {
            // Blocks for up to timeout milliseconds. A timeout, failure or interruption is only
            // traced and leaves result unchanged; a success stores the value, and a null future
            // stores null.
            runCatching {
                future?.get(timeout, TimeUnit.MILLISECONDS)
            }.onSuccess {
                result = it
            }.onFailure {
                Logger.trace(it)
            }
        }
        return result
    }
}
