package ad.mediation

import com.fyber.offerwall.AuctionData

/** An exchange's fill as its auction answered it. */
interface ExchangeFallbackFill {
    val auctionData: AuctionData?
}
