package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.common.lifecycle.EventStream
import java.util.concurrent.Executor

/** The placements of the config, and who hears of them. */
interface IPlacementsHandler {
    fun getPlacements(): Map<Int, Placement>

    /** The listener hears of the current placements (if any) and of each later change. */
    fun addPlacementsListener(executor: Executor, listener: EventStream.EventListener<PlacementChangeEvent>)

    /**
     * Pass the same listener instance that was given to addPlacementsListener.
     */
    fun removePlacementsListener(listener: EventStream.EventListener<PlacementChangeEvent>)

    /** allVariants: the placements with every ad unit (variant) of each. */
    class PlacementChangeEvent(val placements: Map<Int, Placement>, val allVariants: Boolean)
}
