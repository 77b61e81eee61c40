package com.fyber.offerwall

import ad.mediation.ExchangeFallbackFill
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * An exchange fill kept to stand in for a placement's winner.
 */
interface ExchangeFallback {
    val cpm: Double?
    val isAvailable: Boolean
    val response: ExchangeFallbackFill?

    /** Loads the fill, telling the listener first; null when there is none. */
    fun loadFill(request: MediationRequest, listener: (ExchangeFallbackFill) -> Unit): NetworkResult?
}
