package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.velvovik.mediation.BidRequestData
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidNotice
import com.velvovik.mediation.bidding.BidPrice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingAdapter
import org.json.JSONObject
import java.util.Locale

class PangleBiddingAdapter(
    code: Int,
    data: BidRequestData,
    placementId: String
) : BiddingAdapter(code, data, placementId) {

    /**
     * Bit 3 of code (value 8) selects the alternate format; for example code 9 sets it, code 1
     * does not.
     */
    private val useAltFormat = code and 8 == 8

    /**
     * Throws if read before an agent has been attached.
     */
    override val agent: MediationAgent
        get() = currentAgent!!

    override fun isAdCached(): Boolean {
        return super.isAdCached() && currentAgent?.isAdCached() == true
    }

    override fun onRequestBid(request: BidRequest) {
        val agent = when (format) {
            1 -> {
                // With the alternate flag, format 1 is served by the rewarded agent instead of a
                // banner.
                if (useAltFormat) PangleNativeAgent(placementId)
                else PangleBannerAgent(placementId)
            }
            4 -> PangleRewardedAgent(placementId)
            2 -> PangleInterstitialAgent(placementId)
            else -> return failBid("Not supported format")
        }
        attachAgent(agent)
        registerAgent(agent)
        agent.beginRequest()
    }

    override fun onAgentLoaded(agent: MediationAgent) {
        // Callbacks from an agent that was replaced are ignored.
        if (currentAgent != agent) return
        val ad = (agent as? PangleAdHolder)?.pangleAd
        val info = ad?.mediaExtraInfo
        if (ad == null) {
            agent.onAdFailedToLoad("Ad id null", 0)
        } else if (info.isNullOrEmpty()) {
            agent.onAdFailedToLoad("Not bidding placement", 6)
        } else {
            // A missing or non-numeric price becomes 0.0.
            setPrice(BidPrice((info["price"] as? Number)?.toDouble() ?: 0.0))
            super.onAgentLoaded(agent)
        }
    }

    override fun onBidNotice(notice: BidNotice) {
        val client = (currentAgent as? PangleAdHolder)?.pangleAd as? PAGClientBidding
        if (client == null) {
            notice.sendResult(JSONObject().put("error", "Bid client is null"))
        } else if (notice.isWinner) {
            client.win(notice.auctionId)
            notice.sendResult(null)
        } else {
            // Known mediation names are mapped to short identifiers; others are lowercased with a
            // fixed locale so results don't depend on device language.
            val networkName = when (val name = notice.networkName) {
                "AdMob" -> "admob"
                "AppLovin", "MAX" -> "applovin"
                "IronSource" -> "is"
                "Facebook" -> "fan"
                else -> name.lowercase(Locale.ENGLISH)
            }
            // Loss codes 102 and 103 both map to "102"; any unlisted code becomes "1".
            val code = when (notice.lossCode) {
                100 -> "100"
                2 -> "2"
                102, 103 -> "102"
                else -> "1"
            }
            client.loss(notice.auctionId, code, networkName)
            // Disposal errors are swallowed so the loss still clears the agent and resets the
            // adapter.
            try {
                currentAgent?.disposeAd()
            } catch (ignored: Throwable) {
            }
            currentAgent = null
            reset()
        }
    }
}
