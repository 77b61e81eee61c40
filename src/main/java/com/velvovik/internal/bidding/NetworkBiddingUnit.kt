/*
 * A bidding unit that stands for another mediation layer: it never reports cached content, and it
 * only logs cross-mediation requests.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BiddingRequest
import com.velvovik.mediation.bidding.BiddingUnit

internal class NetworkBiddingUnit(
    can: Int,
    data: MediationNetworkInfo,
    mediation: String
) : BiddingUnit(can, data, mediation) {

    val rawPlacementId: String
        get() = placementId

    /**
     * Maps three short placement ids to display names. Any other id is shown as it is.
     */
    val displayName: String = when (placementId) {
        "is" -> "IronSource"
        "max" -> "AppLovin"
        "admob" -> "AdMob"
        else -> placementId
    }

    override fun isAdCached(): Boolean = false

    override fun requestCrossMediation(request: BiddingRequest) {
        log("Cross mediation: ${placementId}")
    }

    override fun createAgent(): MediationAgent {
        TODO()
    }
}
