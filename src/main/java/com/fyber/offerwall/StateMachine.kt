package com.fyber.offerwall

import ad.mediation.ExchangeAuctionResponse
import ad.mediation.TimeWindow
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * A fallback exchange auction that runs by itself and keeps its fill, as PlacementShow reaches it
 * (ExchangeFallback's cpm, isAvailable, response and loadFill are these members).
 */
interface StateMachine : ExchangeFallback {
    val state: State
    val isFilled: Boolean

    fun requestAuction()
    fun getExchangeResponse(): ExchangeAuctionResponse?
    fun getPrice(): Double?
    fun load(loaderMediationRequest: MediationRequest, actionBeforeLoad: (TimeWindow) -> Unit): NetworkResult?
    fun addListener(listener: StateListener)
    fun removeListener(listener: StateListener)

    override val cpm: Double? get() = getPrice()
    /**
     * Available means filled. A loaded ad still counts, but an expired one does not.
     */
    override val isAvailable: Boolean get() = isFilled
    override val response: TimeWindow? get() = getExchangeResponse()
    /**
     * The listener is passed to load as its actionBeforeLoad.
     */
    override fun loadFill(request: MediationRequest, listener: (TimeWindow) -> Unit) = load(request, listener)

    enum class State {
        INITIALIZED, REQUESTING, FILL, NO_FILL, LOADING, LOADED, NOT_LOADED, EXPIRED;

        /** The states this one may move to. */
        val allowedNext: Set<State>
            get() = when (this) {
                INITIALIZED -> setOf(REQUESTING)
                REQUESTING -> setOf(FILL, NO_FILL)
                FILL -> setOf(LOADING, EXPIRED)
                LOADING -> setOf(LOADED, NOT_LOADED)
                LOADED -> setOf(EXPIRED)
                NO_FILL, NOT_LOADED, EXPIRED -> emptySet()
            }
    }

    fun interface StateListener {
        fun onStateChanged(oldState: State, newState: State)
    }
}
