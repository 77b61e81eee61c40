package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.PauseSignal

/**
 * Interface for the cache requests of an ad.
 */
internal interface AdCacheRequests : PauseSignal.Listener {
    /**
     * Method for creating an ad cache request
     *
     * @param requestTime time of the request
     */
    fun createRequest(requestTime: Long): AdRequest?

    /**
     * Method for creating an ad request result
     *
     * @param requestTime time of the request
     */
    fun createResult(requestTime: Long): CacheResult?

    /**
     * Class defining an ad request with an id and a scope.
     */
    class AdRequest(val placementId: String, val scope: String)

    /**
     * Class defining an ad request result with a name and a ready flag.
     */
    class CacheResult(val name: String?, val isReady: Boolean)
}
