/*
 * Supplies impression data for a placement with no known winning network: only the placement type,
 * depth, ad unit and impression id are given, the payout is zero and every demand field is null.
 */
package ad.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType

/**
 * Impression data when no fill is known: no payout and no demand details.
 */
class FallbackImpressionData(
    override val placementType: PlacementType,
    override val impressionDepth: Int,
    val adUnitId: String?,
    override val impressionId: String?,
) : ImpressionData {
    override val netPayout: Double = 0.0
    /**
     * The currency is fixed as USD even though the payout is zero.
     */
    override val currency: String = "USD"
    override val priceAccuracy = ImpressionData.PriceAccuracy.UNDISCLOSED
    override val demandSource: String? = null
    override val renderingSdk: String? = null
    override val renderingSdkVersion: String? = null
    override val networkInstanceId: String? = null
    override val countryCode: String? = null
    override val variantId: String? = null
    override val advertiserDomain: String? = null
    override val creativeId: String? = null
    override val campaignId: String? = null
}
