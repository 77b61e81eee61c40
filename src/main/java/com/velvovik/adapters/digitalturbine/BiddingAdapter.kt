/*
 * A bidding unit that turns a loaded agent's impression data into a bid. attachBuilder creates a
 * fresh agent for the format and starts its request. When that agent reports loaded, onLoaded
 * resolves the rendering network's name, prices the bid, passes the name back to the agent and
 * completes the bid. deliverNotice acknowledges wins and, on a loss after expiry, reports the loss
 * to the agent and resets the request.
 */
package com.velvovik.adapters.digitalturbine

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BidRequestBuilder
import com.velvovik.mediation.bidding.BidResult
import com.velvovik.mediation.bidding.BiddingUnit
import com.fyber.fairbid.ads.LossNotificationReason

internal class BiddingAdapter(
    agentType: Int,
    data: NetworkInfo,
    placementID: String
) : BiddingUnit(agentType, data, placementID) {

    override val network: String
        get() = "DTExchange"

    override fun isAdCached(): Boolean {
        // Returns true only when both the base unit and the current agent report a cached ad; a
        // null agent gives false.
        return super.isAdCached() && agent?.isAdCached() == true
    }

    /**
     * Format 1 gives a banner, 2 an interstitial and 4 a rewarded agent; any other format throws.
     */
    override fun createAgent(): MediationAgent = when (format) {
        1 -> BannerAgent(placementId)
        2 -> InterstitialAgent(placementId)
        4 -> DTRewardedAdapter(placementId)
        else -> throw NotImplementedError()
    }

    override fun attachBuilder(request: BidRequestBuilder) {
        val agent = createAgent()
        this.agent = agent
        initAgent(agent)
        agent.beginRequest()
    }

    override fun onLoaded(agent: MediationAgent) {
        // Ignores callbacks from an agent that a later attachBuilder has replaced.
        if (this.agent != agent) return

        val callback = agent as? DtImpressionCallback
        val impressionData = callback?.impressionData
        if (impressionData == null || callback == null) {
            agent.onAdFailedToLoad("Loaded but ad info is null", 0)
            return
        }
        renderingNetwork = impressionData.renderingSdk ?: "DTExchange"
        // The first registry entry whose marketing name matches supplies the name; with no match,
        // the SDK value or "DTExchange" stays.
        for ((sdk, marketingName) in DTAdapterRegistry.networkNames)  {
            if (sdk.marketingName == renderingNetwork) {
                renderingNetwork = marketingName
                break
            }
        }
        val price: Double
        // A positive payout is scaled by 1000: a netPayout of 0.002 gives a price of 2.0 with
        // accuracy 1. Otherwise accuracy is 2 and the price comes from getPriceFor, from a
        // positive defaultPrice, or from the scaled non-positive payout.
        if (impressionData.netPayout > 0) {
            price = impressionData.netPayout * 1000.0
            priceAccuracy = 1
        } else {
            agent.warning("Loaded with unknown price from ${impressionData.renderingSdk}")
            priceAccuracy = 2
            price = if (renderingNetwork == "Facebook") getPriceFor("Facebook", format)
            else {
                if (defaultPrice > 0.0)
                    defaultPrice
                else
                    impressionData.netPayout * 1000.0
            }
        }
        // Hands the resolved name to the agent, so the agent's network property reports it.
        callback.reportError(renderingNetwork)
        completeBid(price)
        super.onLoaded(agent)
    }

    override fun deliverNotice(notice: BidResult) {
        if (notice.isWin()) {
            notice.onWinNotice(null)
        } else {
            // A loss that has not expired leaves the agent and its loaded ad in place.
            if (isExpired) {
                agent?.log("Loaded ad has Expired")
                (agent as? DtImpressionCallback)?.reportLoss(LossNotificationReason.LostOnPrice)
                agent = null
                resetRequest()
            }
        }
    }
}
