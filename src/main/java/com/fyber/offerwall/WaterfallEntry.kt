package com.fyber.offerwall

import ad.mediation.FetchTimestamp
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/**
 * One network of a waterfall: its adapter (null when not started), its fetch and its result so far.
 * A result replaces only a pending one (not yet requested or timed out); each change goes to onResult.
 */
class WaterfallEntry(
    val adapter: NetworkAdapter?,
    val networkModel: NetworkModel,
    fetchResult: FetchResult,
    private val resultFactory: FetchResult.Factory
) {
    var fetchResult: FetchResult = fetchResult
        private set
    var onResult: ((FetchResult, FetchResult) -> Unit)? = null
    var timestamp: FetchTimestamp? = null
    var finished = false

    /**
     * Synchronized, so a timeout and a network result arriving together are checked and swapped
     * one at a time. onResult runs under the lock.
     */
    @Synchronized
    private fun replace(result: FetchResult, accept: (RequestFailure?) -> Boolean): Boolean {
        val previous = fetchResult
        // A received result has no failure, so its type is null. No caller's rule accepts null, so
        // a received result is never replaced.
        if (!accept(previous.fetchFailure?.errorType)) return false
        fetchResult = result
        onResult?.invoke(previous, result)
        return true
    }

    /** A timeout takes only a result not yet received; a network's own result also replaces a timeout. */
    fun updateResult(result: FetchResult): Boolean = replace(result) { current ->
        current == RequestFailure.NOT_YET_REQUESTED ||
            (current == RequestFailure.TIMEOUT && result.fetchFailure?.errorType != RequestFailure.TIMEOUT)
    }

    /** An entry still waiting ends: skipped when it was never fetched, timed out when its fetch is under way. */
    fun stopAudit(reason: String) {
        finished = true
        // A null timestamp means the fetch never started, so the entry is skipped rather than
        // timed out.
        val errorType = if (timestamp == null) RequestFailure.SKIPPED else RequestFailure.TIMEOUT
        replace(resultFactory.create(FetchFailure(errorType, reason))) { it == RequestFailure.NOT_YET_REQUESTED }
    }

    override fun toString(): String = "${networkModel.name} (${networkModel.instanceId}): $fetchResult"
}
