/*
 * A bidding unit that runs a LevelPlay load and turns the loaded ad's network and revenue into a
 * bid. attachBuilder picks an agent by format, stores it, initializes it and starts its request.
 * When that same agent loads, onLoaded maps the ad network name to a display name, passes it to
 * the agent through setNetwork, and completes the bid with a price taken from the disclosed
 * revenue or a fallback. createAgent hands back the stored agent.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BidRequestBuilder
import com.velvovik.mediation.bidding.BiddingUnit

import java.util.Locale

internal class IronSourceBidding(
    priority: Int,
    data: NetworkInfo,
    placementId: String
) : BiddingUnit(priority, data, placementId) {

    override fun attachBuilder(request: BidRequestBuilder) {
        renderingNetwork = "IronSource"
        // Format 1 creates a banner, 2 an interstitial and 4 a rewarded video.
        val agent: MediationAgent = when (format) {
            1 -> BannerAgent(placementId)
            2 -> InterstitialAgent(placementId)
            4 -> RewardedVideoAgent(placementId)
            else -> TODO()
        }
        this.agent = agent
        initAgent(agent)
        agent.beginRequest()
    }

    override fun onLoaded(agent: MediationAgent) {
        // Loads from any agent other than the one this unit started are ignored.
        if (this.agent != agent) return
        val adDetails = agent as? IronSourceAdDetails
        val ad = adDetails?.adInfo
        if (ad == null) {
            failBid("Loaded but ad info is null")
            return
        }
        // Lower-casing with an English locale keeps the match independent of the device locale.
        val source = ad.adNetwork.lowercase(Locale.ENGLISH)
        renderingNetwork =
            when (source) {
                "ironsource" -> "IronSource"
                "mintegral" -> "Mintegral"
                "mytarget" -> "myTarget"
                "adcolony" -> "AdColony"
                "unityads" -> "Unity"
                "vungle" -> "Vungle"
                "facebook" -> "Facebook"
                "admob" -> "AdMob"
                "inmobi" -> "InMobi"
                "pangle" -> "Pangle"
                "smaato" -> "Smaato"
                "hyprmx" -> "HyprMX"
                else -> {
                    agent.warning("Unknown source $source")
                    "IronSource"
                }
            }
        adDetails!!.setNetwork(renderingNetwork)

        val price: Double
        val revenue = ad.revenue
        // Multiplying the per-impression revenue by 1000 gives a per-thousand price, so a revenue
        // of 0.0025 bids 2.5.
        if (revenue != null && revenue > 0.0) {
            priceAccuracy = 1
            price = revenue * 1000.0
        } else {
            agent.warning("Loaded with unknown price from $source with encrypted CPM ${ad.encryptedCPM}")
            // priceAccuracy 1 marks a price from disclosed revenue and 2 marks a fallback: the
            // Facebook price for Facebook, otherwise defaultPrice if it is positive, otherwise
            // 0.001.
            priceAccuracy = 2
            // Without a disclosed revenue fall back to a configured price
            price = if (renderingNetwork == "Facebook") {
                getPriceFor("Facebook", format)
            } else if (defaultPrice > 0.0) {
                defaultPrice
            } else {
                0.001
            }
        }
        completeBid(price)
        super.onLoaded(agent)
    }

    /**
     * True only when both the base unit and the stored agent report a cached ad.
     */
    override fun isAdCached(): Boolean = super.isAdCached()
            && this.agent?.isAdCached() == true

    override fun createAgent(): MediationAgent = agent!!
}
