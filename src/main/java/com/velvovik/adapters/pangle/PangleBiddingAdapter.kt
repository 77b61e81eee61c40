/*
 * Runs a Pangle bid through one mediation agent. attachBuilder creates the agent for the format
 * and starts its request. onLoaded reads the price from the ad's mediaExtraInfo and completes the
 * bid. deliverNotice then reports a win or a loss to the ad through PAGClientBidding. On a loss
 * the agent is disposed, cleared and the request reset, so agent is the state all three steps
 * share.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BidRequestBuilder
import com.velvovik.mediation.bidding.BidResult
import com.velvovik.mediation.bidding.BiddingUnit
import org.json.JSONObject
import java.util.Locale

class PangleBiddingAdapter(
    code: Int,
    data: NetworkInfo,
    placementId: String
) : BiddingUnit(code, data, placementId) {

    /**
     * Infix and binds tighter than ==, so this tests bit 8: code 9 gives true, code 7 gives false.
     */
    private val useAltFormat = code and 8 == 8

    /**
     * Must only run after attachBuilder has set agent; the !! throws otherwise.
     */
    override fun createAgent(): MediationAgent = agent!!

    override fun isAdCached(): Boolean {
        return super.isAdCached() && agent?.isAdCached() == true
    }

    /**
     * Formats 1, 2 and 4 are supported. Any other format fails the bid and leaves agent unset.
     */
    override fun attachBuilder(request: BidRequestBuilder) {
        val agent = when (format) {
            1 -> {
                // With the alternate flag, format 1 is served by the native agent, shown in the
                // banner's place.
                if (useAltFormat) PangleNativeAgent(placementId)
                else PangleBannerAgent(placementId)
            }
            4 -> PangleRewardedAgent(placementId)
            2 -> PangleInterstitialAgent(placementId)
            else -> return failBid("Not supported format")
        }
        this.agent = agent
        initAgent(agent)
        agent.beginRequest()
    }

    /**
     * Callbacks from an agent other than the current one are ignored. A null ad fails, and missing
     * or empty extra info fails with code 6. Otherwise a non-numeric "price" becomes 0.0.
     */
    override fun onLoaded(agent: MediationAgent) {
        if (this.agent != agent) return
        val ad = (agent as? PangleAdHolder)?.pangleAd
        val info = ad?.mediaExtraInfo
        if (ad == null) {
            agent.onAdFailedToLoad("Ad id null", 0)
        } else if (info.isNullOrEmpty()) {
            agent.onAdFailedToLoad("Not bidding placement", 6)
        } else {
            completeBid((info["price"] as? Number)?.toDouble() ?: 0.0)
            super.onLoaded(agent)
        }
    }

    override fun deliverNotice(notice: BidResult) {
        val client = (agent as? PangleAdHolder)?.pangleAd as? PAGClientBidding
        // Without a bidding client, onWinNotice receives an error object whether the notice is a
        // win or a loss.
        if (client == null) {
            notice.onWinNotice(JSONObject().put("error", "Bid client is null"))
        } else if (notice.isWin()) {
            client.win(requestId)
            notice.onWinNotice(null)
        } else {
            // Known network names map to short tags, e.g. "MAX" gives "applovin"; others are
            // lowercased.
            val networkName = when (val name = notice.network) {
                "AdMob" -> "admob"
                "AppLovin", "MAX" -> "applovin"
                "IronSource" -> "is"
                "Facebook" -> "fan"
                else -> name.lowercase(Locale.ENGLISH)
            }
            // Index 100 gives "100", 2 gives "2", 102 or 103 gives "102", and anything else gives
            // "1".
            val code = when (notice.index) {
                100 -> "100"
                2 -> "2"
                102, 103 -> "102"
                else -> "1"
            }
            client.loss(requestId, code, networkName)
            // Any throwable from disposal is swallowed, so agent is still cleared and resetRequest
            // still runs.
            try {
                agent?.disposeAd()
            } catch (ignored: Throwable) {
            }
            agent = null
            resetRequest()
        }
    }
}
