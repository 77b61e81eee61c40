/*
 * Holds auction data with a network request's start and end times, and returns that same auction
 * data as its extras.
 */
package ad.mediation

import com.fyber.offerwall.AuctionData
import core.TrackingUrls

class AuctionFetchResult(trackingUrls: TrackingUrls, networkRequestStartTime: Long, networkRequestEndTime: Long, @JvmField val auctionData: AuctionData) :
    TimeWindow(networkRequestStartTime, networkRequestEndTime, auctionData) {
    override fun getExtras(): AuctionData = auctionData
}
