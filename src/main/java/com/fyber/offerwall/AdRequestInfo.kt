package com.fyber.offerwall

import ad.mediation.AdUnit
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult

/**
 * The outcome of a placement request, kept until the placement is shown: the winner and what
 * can stand in for it when it fails to show.
 */
interface AdRequestInfo {
    val placement: Placement
    val adUnit: AdUnit
    val mediationRequest: MediationRequest
    val request: MediationRequest get() = mediationRequest
    val adType: Constants.AdType get() = placement.adType
    val placementIndex: Int get() = placement.id

    /** The fill that is shown; null without one. */
    val networkResult: NetworkResult?
    val winnerResult: NetworkResult? get() = networkResult
    val winnerAuctionData: AuctionData?
    val requestWinner: Winner
    val waterfallAuditResult: WaterfallAuditResult?
    val exchangeFallback: ExchangeFallback?

    fun hasFill(): Boolean = networkResult?.fetchResult?.isSuccess == true

    fun getAdUnitId(): Int = adUnit.id

    /** When the request started (its waterfall audit). */
    val requestTimestamp: Long get() = waterfallAuditResult?.startTimestamp ?: 0L

    /** How the shown fill came to stand in for the request's own winner; null when it did not. */
    val fallbackResult: FallbackResult? get() = null

    /** Test suite requests are not tracked. */
    fun shouldTrack(): Boolean = !mediationRequest.isTestSuiteRequest

    class FallbackResult(val fallback: Boolean, val fallbackName: String?, val reason: FallbackReason?)

    /** Where the winner came from. */
    sealed class Winner(val label: String) {
        object Waterfall : Winner("waterfall")
        object Exchange : Winner("exchange")
        object Price : Winner("price")
        object Cached : Winner("cached")
        object None : Winner("none")
    }
}

/** Why a fill stands in for the request's own winner. */
enum class FallbackReason(val value: String) {
    AUCTION("auction")
}
