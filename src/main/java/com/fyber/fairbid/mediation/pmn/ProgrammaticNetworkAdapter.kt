package com.fyber.fairbid.mediation.pmn

import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.EnumSet

/** A network adapter that also bids in the exchange's auction (programmatic). */
interface ProgrammaticNetworkAdapter {
    val allProgrammaticAdTypeCapabilities: EnumSet<Constants.AdType>
    /**
     * programmaticName of ProgrammaticNetworkInfo is what PMNAd.fromAuctionResponse matches
     * against the reply's pmn_id.
     */
    val marketingName: String
    val onScreenAdTracker: OnScreenAdTracker

    fun supportsProgrammatic(instanceId: String, mediationRequest: MediationRequest): Boolean

    /** Whether the network may load another instance while one of its ads is on screen. */
    fun programmaticFetchConstraintsWhileShowing(): OnScreenFetchPolicy

    /** The network's bidding token for the auction; null when it has none. */
    fun getProgrammaticSessionInfo(networkModel: NetworkModel, mediationRequest: MediationRequest): ProgrammaticSessionInfo?
}

/** A programmatic network's session for one auction. */
class ProgrammaticSessionInfo(val programmaticName: String, val appId: String?, val sessionId: String?)

/** A programmatic network's bid entry in the auction request. */
class ProgrammaticNetworkInfo(
    val networkName: String,
    val programmaticName: String?,
    val appId: String?,
    val placementId: String?,
    val sessionId: String?,
    val instanceData: Map<String, Any>
) {
    /**
     * Leaves out the app id, session id and instance data.
     */
    override fun toString() = "ProgrammaticNetworkInfo($networkName, $programmaticName, $placementId)"
}
