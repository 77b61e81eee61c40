package com.fyber.offerwall

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

import ad.mediation.ExchangeAuctionResponse
import ad.mediation.TimeWindow

/**
 * No-op implementation of [StateMachine] that never loads anything.
 */
internal class NoOpAdLoader : StateMachine{

    override fun auctionResponse(): ExchangeAuctionResponse? {
        //No-op
        return null
    }

    override fun currentState(): StateMachine.State {
        //No-op, always reports that it is requesting
        return StateMachine.State.REQUESTING
    }

    override fun price(): Double? {
        //No-op
        return null
    }

    /**
     * Reports inactive, even though currentState() always returns REQUESTING.
     */
    override fun isActive(): Boolean {
        //No-op
        return false
    }

    /**
     * actionBeforeLoad is never invoked, so no pre-load action runs for this loader.
     */
    override fun load(
        loaderMediationRequest: MediationRequest,
        actionBeforeLoad: (TimeWindow) -> Unit
    ): NetworkResult? {
        //No-op, no result
        return null
    }

    override fun reset() {
        //No-op
    }

    /**
     * Listeners are discarded, so no state change is ever reported.
     */
    override fun addListener(listener: StateMachine.StateListener) {
        //No-op
    }
}
