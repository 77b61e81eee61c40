/*
 * Describes one fill attempt for a placement: what it yielded and whether its ad unit is still
 * cooling down after the last fill. Most properties read through to the placement, ad unit or
 * results, and the cooldown end is fixed once from lastFillTime.
 */
package com.fyber.offerwall

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import ad.mediation.AdUnit
import ad.mediation.TimeWindow

internal class FillRequest(
    override val placement: Placement,
    override val adUnit: AdUnit,
    override val mediationRequest: MediationRequest,
    override val startTime: Long,
    override val lastFillTime: Long,
    override val auditResult: WaterfallAuditResult? = null,
    override val fillAd: TimeWindow? = null,
    override val adResult: StateMachine? = null,
    override val networkResult: NetworkResult? = null,
    override val state: ResultSource? = null,
    override val fallbackState: ResultSource? = null
) : AdRequestInfo {

    override val adType: Constants.AdType
        get() = placement.adType

    override val adUnitType: Int
        get() = adUnit.id

    /**
     * When the chosen source gives no auction data, including Waterfall, Exchange or no state,
     * this falls back to a timestamp of lastFillTime.
     */
    override val auctionData: AuctionData
        get() = when (state) {
            is ResultSource.Auction -> adResult?.getExchangeResponse()?.auctionData
            is ResultSource.Standard, is ResultSource.Marketplace -> fillAd?.extras
            is ResultSource.Waterfall, is ResultSource.Exchange, null -> null
        } ?: AuctionData.Timestamped(lastFillTime)

    /**
     * True only when a network result exists and its fetch succeeded.
     */
    override val hasFill: Boolean
        get() = networkResult?.takeIf { it.fetchResult.isSuccess } != null

    override val placementId: Int
        get() = placement.id

    override fun isInCooldown(time: Long): Boolean {
        Logger.debug(
            "Cooldown time = ${cooldownTime.toLong()} s",
            cooldownTime.toLong()
        )
        // The bound is inclusive, so a time equal to the end still counts as cooldown.
        return time <= cooldownEndTime.value
    }

    // Cooldown duration in seconds, read from the ad unit settings
    private val cooldownTime: Int
        get() = adUnit.settings.get("fill_cooldown_time", 120)

    /**
     * Lazy, so the setting is read once; the default 120 with lastFillTime 5000 gives 125000.
     */
    private val cooldownEndTime = lazy { cooldownTime.toLong() * 1000 + lastFillTime }
}
