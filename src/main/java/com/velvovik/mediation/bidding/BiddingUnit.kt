package com.velvovik.mediation.bidding

import com.velvovik.internal.mediation.MediationAdView
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.PlacementAgent

/**
 * A network's place in the bidding auction: its bid price, and the agent that loads the ad once
 * the bid wins. Network adapters write the bid request and answer.
 */
abstract class BiddingUnit(
    val format: Int,
    info: MediationNetworkInfo,
    mediation: String?
) : PlacementAgent(mediation ?: "", info), MediationAdView {

    override var cpm = 0.0

    open val sortingCpm: Double
        get() = cpm

    open val isFixedPrice: Boolean = false

    var agent: MediationAgent? = null

    var requestId = ""
        private set

    abstract fun createAgent(): MediationAgent

    override fun isAdCached(): Boolean = statusCode == 0 && cpm > 0.0

    fun setRequestId(id: String) {
        requestId = id
    }

    fun bindAgent(agent: MediationAgent, registry: MediationUnitRegistry) {
        this.agent = agent
        agent.initManager(registry, cpm, networkInfo)
    }

    fun unbind(agent: MediationAgent, registry: MediationUnitRegistry) {
        if (agent.manager == registry) agent.manager = null
        agent.loadListener = null
    }

    open fun resetRequest() {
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
        requestCrossMediation(BiddingRequest(builder, requestId))
    }

    open fun requestCrossMediation(request: BiddingRequest) {
        onRequestFailed("Bidding not supported", 6, 0)
    }

    open fun deliverNotice(result: BidResult) {
        result.onWinNotice(null)
    }

    fun log(message: String) {
        manager?.registerUnitWithFlag(message, this, false)
    }
}
