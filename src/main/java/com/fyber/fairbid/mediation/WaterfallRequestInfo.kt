package com.fyber.fairbid.mediation

import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.offerwall.AdRequestInfo

/**
 * A placement request answered by its waterfall alone: its first fill wins.
 */
internal class WaterfallRequestInfo(
    override val placement: Placement,
    override val mediationRequest: MediationRequest,
    override val waterfallAuditResult: WaterfallAuditResult?,
) : AdRequestInfo {
    override val adUnit get() = placement.defaultAdUnit
    override val networkResult get() = waterfallAuditResult?.fillResult
    override val winnerAuctionData = null
    override val requestWinner get() = if (networkResult != null) AdRequestInfo.Winner.Waterfall else AdRequestInfo.Winner.None
    override val exchangeFallback = null
}
