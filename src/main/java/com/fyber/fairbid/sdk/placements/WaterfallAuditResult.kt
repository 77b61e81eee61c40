package com.fyber.fairbid.sdk.placements

import ad.mediation.AdUnit
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The network results of one run of a placement's waterfall, in the order they came.
 */
class WaterfallAuditResult(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val startTimestamp: Long,
) {
    /**
     * Copy-on-write: results may be added while others read them, and each read sees a snapshot.
     */
    val networkResults: MutableList<NetworkResult> = CopyOnWriteArrayList()

    /** When the waterfall ended; 0 while it runs. */
    var endTimestamp = 0L
        /**
         * Set only by the finished-waterfall constructor; a running audit keeps 0.
         */
        private set

    /** A finished waterfall: its results (the winner the first fill among them) and its end time. */
    constructor(
        placement: Placement, adUnit: AdUnit, mediationRequest: MediationRequest, winner: NetworkResult?, startTimestamp: Long,
        endTimestamp: Long, results: List<NetworkResult>
    ) : this(placement, adUnit, mediationRequest, startTimestamp) {
        networkResults.addAll(results)
        this.endTimestamp = endTimestamp
    }

    /** The first fill. */
    val fillResult: NetworkResult? get() = networkResults.firstOrNull { it.fetchResult.isSuccess }

    /**
     * Always the first fill in arrival order, which need not be the best-priced one (see
     * topResult).
     */
    val winner: NetworkResult? get() = fillResult

    /** The best-priced fill. */
    val topResult: NetworkResult? get() = networkResults.filter { it.fetchResult.isSuccess }.maxByOrNull { it.pricingValue }
}
