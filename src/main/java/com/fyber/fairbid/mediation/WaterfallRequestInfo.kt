package com.fyber.fairbid.mediation

import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.offerwall.AdRequestInfo
import com.fyber.offerwall.AuctionData
import com.fyber.offerwall.ExchangeFallback

/**
 * A placement request answered by its waterfall (its first fill wins) and, for a programmatic ad
 * unit, by the exchange's auction, whose loaded winner goes first.
 */
internal class WaterfallRequestInfo(
    override val placement: Placement,
    override val mediationRequest: MediationRequest,
    override val waterfallAuditResult: WaterfallAuditResult?,
    override val exchangeFallback: ExchangeFallback? = null,
) : AdRequestInfo {
    /** The auction's loaded winner (or the exchange fallback's fill standing in for it). */
    @Volatile
    var auctionWinner: NetworkResult? = null

    @Volatile
    override var winnerAuctionData: AuctionData? = null

    override val adUnit get() = placement.defaultAdUnit
    override val networkResult get() = auctionWinner ?: waterfallAuditResult?.fillResult
    override val requestWinner
        get() = when {
            auctionWinner != null -> AdRequestInfo.Winner.Exchange
            networkResult != null -> AdRequestInfo.Winner.Waterfall
            else -> AdRequestInfo.Winner.None
        }
}
