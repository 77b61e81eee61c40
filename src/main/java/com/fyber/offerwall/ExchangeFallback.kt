package com.fyber.offerwall

import ad.mediation.TimeWindow
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * An exchange fill kept to stand in for a placement's winner (the role ExchangeFallbackAgent plays,
 * under other member names).
 */
interface ExchangeFallback {
    /**
     * Nullable, so callers must handle a fallback that has no price before comparing it.
     */
    val cpm: Double?
    val isAvailable: Boolean
    val response: TimeWindow?

    /** Loads the fill, telling the listener first; null when there is none. */
    fun loadFill(request: MediationRequest, listener: (TimeWindow) -> Unit): NetworkResult?
}
