package ad.mediation

import com.fyber.offerwall.AuctionData

/**
 * Extras are the auction data, which is also passed to TimeWindow.
 */
class AuctionFetchResult(trackingUrls: AutoRequestRetryState, networkRequestStartTime: Long, networkRequestEndTime: Long, @JvmField val auctionData: AuctionData) :
    TimeWindow(networkRequestStartTime, networkRequestEndTime, auctionData, 0) {
    override fun getExtras(): AuctionData = auctionData
}
