/*
 * Ties a marketplace bid to its validity window and exposes the auction data as the window's
 * extras.
 */
package ad.mediation

import com.fyber.offerwall.AuctionData
import core.MarketplaceAuctionResponse

class ExchangeAuctionResponse(
    val bid: MarketplaceAuctionResponse,
    validFrom: Long,
    validTo: Long,
    val auctionData: AuctionData
) : TimeWindow(validFrom, validTo, auctionData) {
    override fun getExtras() = auctionData
}
