package com.velvovik.mediation

/**
 * Holds only the Handler interface and keeps no state of its own.
 */
object MediationInternalEvents {
    /**
     * Told when a unit of a request changes state (1 bidding, 2 waterfall).
     */
    fun interface Handler {
        fun onUnitEvent(unit: PlacementAgent, event: Int)
    }
}
