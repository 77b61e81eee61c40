package com.velvovik.mediation.bidding

import com.velvovik.internal.bidding.BiddingHandler
import com.velvovik.internal.mediation.MediationAdView
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.PlacementAgent
import com.velvovik.sdk.base.Threads
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * A network's place in the bidding auction: its bid price, and the agent that loads the ad once
 * the bid wins. Network adapters write the bid request and answer. [format] is the ad type bid for
 * (1 banner, 2 interstitial, 4 rewarded); the flags' bit 8 (a native ad in the banner's place) is
 * read by the adapters.
 */
abstract class BiddingUnit(
    flags: Int,
    info: NetworkInfo,
    mediation: String?
) : PlacementAgent(mediation ?: "", info), MediationAdView {

    /**
     * Clears bit 8, so flags 9 (a banner with a native ad) give format 1.
     */
    val format = flags and 8.inv()

    /**
     * The network whose ad the bid brings, where the unit's network mediates others.
     */
    var renderingNetwork = ""

    override var cpm = 0.0

    open val sortingCpm: Double
        get() = cpm

    open val isFixedPrice: Boolean = false

    var agent: MediationAgent? = null

    var requestId = ""
        private set

    abstract fun createAgent(): MediationAgent

    /**
     * Cached needs status 0 and a positive price, so a zero bid never counts as an ad.
     */
    override fun isAdCached(): Boolean = statusCode == 0 && cpm > 0.0

    /**
     * The price set for a network's ads of a format (1, 2, 4), 0 when none.
     */
    fun getPriceFor(net: String, format: Int): Double =
        CoreServices.findAdapter(net)?.adTypeECPM?.getOrNull(Integer.numberOfTrailingZeros(format))?.toDouble() ?: 0.0

    /**
     * getPriceFor indexes adTypeECPM by the format's trailing zeros: 1 reads slot 0, 2 slot 1, 4
     * slot 2. A missing adapter or slot gives 0.
     */
    val defaultPrice: Double
        get() = getPriceFor(network, format)

    /**
     * The agent that loads the ad before the bid is priced reports its load to this unit.
     */
    fun initAgent(agent: MediationAgent) {
        // Binding needs a manager; without one, only the load listener is set.
        manager?.let { bindAgent(agent, it) }
        agent.loadListener = this
    }

    /**
     * The bid is in: the unit holds its price and the auction goes on.
     */
    fun completeBid(price: Double) {
        cpm = price
        onRequestSuccess()
        (manager as? BiddingHandler)?.onUnitBidLost(this)
    }

    fun failBid(message: String, code: Int = 0) {
        onRequestFailed(message, code, -1)
        (manager as? BiddingHandler)?.onBidUnactual(this)
    }

    /**
     * The agent that brought the bid no longer holds its ad.
     */
    val isExpired: Boolean
        get() = agent?.isAdCached() == false

    /**
     * The winning bid's ad markup, from the bid server's answer.
     */
    var bidResponse: String? = null
        private set

    /**
     * Posts an OpenRTB bid request to a network's bid server: the first bid's price and markup
     * (`adm`) answer it, no bid (or no answer) fails it.
     */
    fun sendBidRequest(url: String, body: String) {
        // The HTTP call runs on the pool, and its result is handed to the background thread, where
        // the unit's state changes.
        Threads.executeOnPool {
            val bid = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray encodes the body as UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Any status other than 200, including a 204 no-bid answer, gives no text and so a
                // failed bid.
                val text = if (connection.responseCode == 200) connection.inputStream.bufferedReader().use { it.readText() } else null
                connection.disconnect()
                // Only the first bid of the first seat is taken; any missing level gives null.
                text?.let { JSONObject(it).optJSONArray("seatbid")?.optJSONObject(0)?.optJSONArray("bid")?.optJSONObject(0) }
            } catch (e: Exception) {
                // Network and JSON errors both end as "No bid".
                null
            }
            Threads.postOnBackground {
                if (bid == null) failBid("No bid", 3)
                else {
                    bidResponse = bid.optString("adm")
                    // A missing price reads as NaN from optDouble.
                    completeBid(bid.optDouble("price"))
                }
            }
        }
    }

    override fun onFailed(agent: MediationAgent) {
        // Only the bound agent's failure counts, and only while the status is 2.
        if (agent == this.agent && statusCode == 2) failBid(agent.error, agent.errorCode)
    }

    fun setRequestId(id: String) {
        requestId = id
    }

    fun bindAgent(agent: MediationAgent, registry: MediationUnitRegistry) {
        this.agent = agent
        agent.initManager(registry, cpm, networkInfo)
    }

    fun unbind(agent: MediationAgent, registry: MediationUnitRegistry) {
        // Clears the manager only if this registry still owns the agent; the load listener is
        // always cleared.
        if (agent.manager == registry) agent.manager = null
        agent.loadListener = null
    }

    open fun resetRequest() {
        // A zero price also makes isAdCached false.
        cpm = 0.0
        setErrorDelay("", 0)
    }

    open fun release() {
        resetRequest()
    }

    /**
     * Starts the bid with the auction's request; a unit of another mediation asks that mediation.
     */
    open fun attachBuilder(builder: BidRequestBuilder) {
        // The request takes the current requestId, so setRequestId must be called before this.
        requestCrossMediation(BiddingRequest(builder, requestId))
    }

    open fun requestCrossMediation(request: BiddingRequest) {
        // By default a unit without cross-mediation fails with code 6.
        onRequestFailed("Bidding not supported", 6, 0)
    }

    open fun deliverNotice(result: BidResult) {
        result.onWinNotice(null)
    }

    fun log(message: String) {
        manager?.registerUnitWithFlag(message, this, false)
    }
}
