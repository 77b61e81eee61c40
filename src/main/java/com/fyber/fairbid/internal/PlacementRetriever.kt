package com.fyber.fairbid.internal

import com.fyber.fairbid.sdk.placements.Placement

/** Gives the placement of an id. */
typealias PlacementRetriever = (Int) -> Placement
