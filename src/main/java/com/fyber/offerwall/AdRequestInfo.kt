package com.fyber.offerwall

import ad.mediation.AdUnit
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import ad.mediation.TimeWindow

/**
 * The outcome of a placement request, kept until the placement is shown: the winner and what
 * can stand in for it when it fails to show.
 */
interface AdRequestInfo {
    val placement: Placement
    val adUnit: AdUnit
    val mediationRequest: MediationRequest
    /**
     * This and the other get() aliases only rename a member. Implement the member they read, not
     * the alias.
     */
    val request: MediationRequest get() = mediationRequest
    /**
     * Follows the placement, so a request under DUMMY_PLACEMENT has the UNKNOWN type.
     */
    val adType: Constants.AdType get() = placement.adType
    val adUnitType: Int
    val placementId: Int
    /**
     * The audit results key on this. By default it is the placement id.
     */
    val placementIndex: Int get() = placementId

    /** When the request started, and when its result came. */
    val startTime: Long
    val lastFillTime: Long
    val requestTimestamp: Long get() = startTime

    /** The waterfall's audit, the auction's response and the exchange fallback; null where none ran. */
    val auditResult: WaterfallAuditResult?
    val waterfallAuditResult: WaterfallAuditResult? get() = auditResult
    val fillAd: TimeWindow?
    val adResult: StateMachine?
    val exchangeFallback: ExchangeFallback? get() = adResult

    /** Where the winner came from; for a request without one, the fallback that may still fill. */
    val state: ResultSource?
    val fallbackState: ResultSource?
    val fallbackResult: ResultSource? get() = state

    /** The fill that is shown; null without one. */
    val networkResult: NetworkResult?
    val winnerResult: NetworkResult? get() = networkResult
    /**
     * cacheAuditResult keeps a result only when this is true, and requestWinner returns None when
     * it is false, whatever networkResult holds.
     */
    val hasFill: Boolean

    /** The winner's auction data; a plain timestamp where no auction gave it. */
    val auctionData: AuctionData
    val winnerAuctionData: AuctionData get() = auctionData

    /**
     * Only None, Exchange or Waterfall come from here; Price and Cached never do.
     */
    val requestWinner: Winner
        get() = when {
            !hasFill -> Winner.None
            // Only the auction's winner and the exchange fallback count as exchange. Marketplace,
            // the waterfall fallbacks and a null state all count as waterfall.
            state is ResultSource.Standard || state is ResultSource.Auction -> Winner.Exchange
            else -> Winner.Waterfall
        }

    /** Whether a new request of the placement returns this fill instead (ad unit setting fill_cooldown_time). */
    fun isInCooldown(time: Long): Boolean

    /**
     * The ad unit's id, not the placement's.
     */
    fun getAdUnitId(): Int = adUnit.id

    /** Test suite requests are not tracked. */
    fun shouldTrack(): Boolean = !mediationRequest.isTestSuiteRequest

    /** Where the winner came from. */
    sealed class Winner(val label: String) {
        object Waterfall : Winner("waterfall")
        object Exchange : Winner("exchange")
        object Price : Winner("price")
        object Cached : Winner("cached")
        object None : Winner("none")
    }
}

/**
 * Where a request's winner came from; a fallback names what stood in for the auction's winner and why
 * (the fallback, fallback_name and fallback_reason of the events).
 */
sealed class ResultSource(val fallback: Boolean, val fallbackName: String?, val reason: AuctionSource?, val description: String) {
    /** The auction's winner. */
    object Standard : ResultSource(false, null, null, "auction")
    /** The waterfall's winner, which the auction chose. */
    object Marketplace : ResultSource(false, null, null, "auction (waterfall winner)")
    /** The exchange fallback's fill. */
    class Auction(reason: AuctionSource) : ResultSource(true, "exchange", reason, "exchange fallback")
    /** The waterfall's winner, while the exchange fallback had not loaded. */
    class Exchange : ResultSource(true, "waterfall", AuctionSource.EXCHANGE_FALLBACK, "waterfall fallback (exchange not loaded)")
    /** The waterfall's winner. */
    class Waterfall(reason: AuctionSource) : ResultSource(true, "waterfall", reason, "waterfall fallback")
}
