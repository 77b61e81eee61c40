/*
 * Bundles the shared collaborators of the mediation layer, from config, adapter pool and reporters
 * to privacy, screen and expiration helpers, into a single object for passing around. It also
 * holds one map of active requests that is shared across threads.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import mediation.PrivacyStore
import ad.mediation.ScreenUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class MediationDependencies(
    val mediationConfig: MediationConfig,
    val adapterPool: AdapterPool,
    executorService: ScheduledThreadPoolExecutor,
    val analyticsReporter: MediationEventReporter,
    val clockHelper: Utils.ClockHelper,
    val idUtils: IdUtils,
    val trackingIDsUtils: TrackingIDsUtils,
    val privacyStore: PrivacyStore,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val expirationManager: ExpirationManager,
) {

    /**
     * The concrete pool executor is exposed only through its ScheduledExecutorService interface.
     */
    val executorService: ScheduledExecutorService = executorService

    /**
     * Concurrent map, so entries can be added and removed from several threads without outside
     * locking.
     */
    val activeRequests = ConcurrentHashMap<Any, Any>()

    companion object
}
