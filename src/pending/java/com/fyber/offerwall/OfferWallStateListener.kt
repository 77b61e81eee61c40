/*
 * Stops tracking an active request once its state machine reaches one of five end states, by
 * removing its entry from activeRequests and detaching itself.
 */
package com.fyber.offerwall

import com.fyber.fairbid.internal.Constants
import com.fyber.offerwall.StateMachine.State

internal class OfferWallStateListener(
    private val manager: MediationDependencies, private val adTypeKey: Pair<Constants.AdType, Int>,
) : StateMachine.StateListener {
    override fun onStateChanged(oldState: State, newState: State) {
        when (newState) {
            State.IMPRESSED, State.LOAD_FAILED, State.SHOW_FAILED, State.CLOSED,
            State.CLICKED -> {
                // After the first removal this returns null, so later end states skip
                // removeListener.
                manager.activeRequests.remove(adTypeKey)?.removeListener(this)
            }
            else -> {
                // Other states keep the listener registered
            }
        }
    }
}
