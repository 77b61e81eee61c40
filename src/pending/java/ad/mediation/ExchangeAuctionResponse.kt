package ad.mediation

import com.fyber.offerwall.AuctionData

/**
 * The extras are the same auction data that is also passed to the base window.
 */
class ExchangeAuctionResponse(
    private val marketplaceAuctionResponse: AuctionBid,
    validFrom: Long,
    validTo: Long,
    private val auctionData: AuctionData
) : TimeWindow(validFrom, validTo, auctionData, 0) {
    override fun getExtras() = auctionData
}
