package com.fyber.fairbid.ads.mediation

/**
 * Tells the app which networks started.
 */
interface MediationStartedListener {
    fun onNetworkStarted(network: MediatedNetwork)

    /**
     * errorMessage says why this network could not start.
     */
    fun onNetworkFailedToStart(network: MediatedNetwork, errorMessage: String)
}
