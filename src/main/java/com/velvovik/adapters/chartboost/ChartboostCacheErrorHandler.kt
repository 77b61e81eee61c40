/*
 * Translates a Chartboost cache result into the agent's load callbacks for both banner and
 * fullscreen adapters: null means success, and each error code maps to a failure reason and
 * numeric code.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.events.CacheError
import com.velvovik.mediation.MediationAgent

fun MediationAgent.reportCacheError(error: CacheError?) {
    if (error == null) {
        onAdLoaded()
        return
    }

    when (error.code) {
        CacheError.Code.INTERNET_UNAVAILABLE,
        CacheError.Code.NETWORK_FAILURE ->
            onAdFailedToLoad(error.code.name, 2)
        CacheError.Code.NO_AD_FOUND -> {
            onAdFailedToLoad(3)
        }
        CacheError.Code.BANNER_DISABLED ->
            onAdFailedToLoad("Disabled banner format", 6)
        CacheError.Code.INTERNAL -> {
            // An INTERNAL error with no exception message falls back to a fixed text.
            val message = error.exception?.message ?: "Current country not supported"
            onAdFailedToLoad(message, 0)
        }
        else -> onAdFailedToLoad(error.code.name + " " + error.exception, 0)
    }
}
