package ad.mediation

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.offerwall.AuctionData

/** An auction won by a programmatic network's bid: its ad and the networks that may load it. */
class ProgrammaticAuctionResponse(
    val pmnAd: PMNAd,
    val networkModels: List<NetworkModel>,
    start: Long,
    end: Long,
    val auctionData: AuctionData
) : TimeWindow(start, end, auctionData)
