package ad.mediation

import com.fyber.offerwall.y2_2

/**
 * Extras are the auction data, which is also passed to TimeWindow.
 */
class AuctionFetchResult(trackingUrls: AutoRequestRetryState, networkRequestStartTime: Long, networkRequestEndTime: Long, @JvmField val auctionData: y2_2) :
    TimeWindow(networkRequestStartTime, networkRequestEndTime, auctionData, 0) {
    override fun getExtras(): y2_2 = auctionData
}
