package com.fyber.offerwall

import ad.mediation.AdvertisingSettings
import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.ServiceLocator
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * The device ids a product's start reports: the advertising id, looked up by the future the
 * callable starts at once, and Amazon's id and the app set id as IdUtils gives them.
 */
internal abstract class BaseStartTask(
    contextReference: ContextReference,
    activityProvider: ContextReference,
    val startOptions: AdvertisingSettings,
    callable: Callable<Future<*>?>,
) : AdCacheRequests {
    private val idUtils = IdUtils(contextReference.applicationContext, ServiceLocator.executor)

    /**
     * The callable runs while the task is built, so the lookup starts at once. The cast is
     * unchecked: a future of another type fails only when its value is read.
     */
    @Suppress("UNCHECKED_CAST")
    val future = callable.call() as Future<AdCacheRequests.CacheResult?>?

    /** The last advertising id looked up. */
    var result: AdCacheRequests.CacheResult? = null

    val amazonDeviceId get() = idUtils.amazonDeviceId

    fun getCacheResult(timeout: Long) = createResult(timeout)

    fun getAdRequest(timeout: Long) = createRequest(timeout)

    override fun createRequest(requestTime: Long) = idUtils.appSetIdRequest(requestTime)

    override fun onPause(signaler: PauseSignal) = Unit

    override fun onResume(signaler: PauseSignal) = Unit
}
