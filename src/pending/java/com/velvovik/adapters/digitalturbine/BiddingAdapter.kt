package com.velvovik.adapters.digitalturbine

import com.velvovik.mediation.BiddingData
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingBaseAdapter
import com.velvovik.mediation.bidding.BiddingPrice
import com.fyber.fairbid.ads.LossNotificationReason

/**
 * Bidding wrapper whose price comes from the impression data of an ad already loaded by the agent.
 */
internal class BiddingAdapter(
    agentType: Int,
    data: BiddingData,
    placementID: String
) : BiddingBaseAdapter(agentType, data, placementID) {

    override fun getNetwork(): String = "DTExchange"

    override fun isAdCached(): Boolean {
        return super.isAdCached() && getAgent()?.isAdCached() == true
    }

    /**
     * Agent types: 1 banner, 2 interstitial, 4 rewarded; other types throw.
     */
    override fun createAgent(): MediationAgent = when (agentType) {
        1 -> BannerAgent(placementId)
        2 -> InterstitialAgent(placementId)
        4 -> DTRewardedAdapter(placementId)
        else -> throw NotImplementedError()
    }

    override fun startRequest(request: BidRequest) {
        val agent = createAgent()
        setAgent(agent)
        initAgent(agent)
        agent.beginRequest()
    }

    override fun onAgentLoaded(agent: MediationAgent) {
        // Ignores callbacks from agents replaced by a later request.
        if (getAgent() != agent) return

        val callback = agent as? DtImpressionCallback
        val impressionData = callback?.impressionData
        if (impressionData == null || callback == null) {
            agent.onAdFailedToLoad("Loaded but ad info is null", 0)
            return
        }
        // Maps the SDK marketing name of the rendering network to the mediation name, keeping the
        // raw name when no entry matches.
        renderingNetwork = impressionData.renderingSdk ?: "DTExchange"
        for ((sdk, marketingName) in DTAdapterRegistry.networkNames)  {
            if (sdk.marketingName == renderingNetwork) {
                renderingNetwork = marketingName
                break
            }
        }
        val price: Double
        if (impressionData.netPayout > 0) {
            // Net payout is per impression, so it is scaled to a per-mille price, e.g. 0.0025
            // becomes 2.5.
            price = impressionData.netPayout * 1000.0
            priceAccuracy = 1
        } else {
            agent.warning("Loaded with unknown price from ${impressionData.renderingSdk}")
            priceAccuracy = 2
            // Without a payout, Facebook uses the configured Facebook price, others the default
            // price, or the non-positive payout scaled when no default is set.
            price = if (renderingNetwork == "Facebook") getPriceFor("Facebook", this.agentType)
            else {
                if (defaultPrice > 0.0)
                    defaultPrice
                else
                    impressionData.netPayout * 1000.0
            }
        }
        // Passes the resolved network name to the agent so its network property reports it.
        callback.reportError(renderingNetwork)
        this.price = BiddingPrice(price)
        completeBid()
        super.onAgentLoaded(agent)
    }

    override fun onBidNotice(notice: BidNotice) {
        if (notice.isValid) {
            notice.reason = null
        } else {
            // An expired ad is reported lost, dropped and requested again; other invalid notices
            // are left as they are.
            if (isExpired) {
                agent?.log("Loaded ad has Expired")
                (agent as? DtImpressionCallback)?.reportLoss(LossNotificationReason.LostOnPrice)
                clearAgent(null)
                this.refresh()
            }
        }
    }
}
