/*
 * A single-method callback that receives a PlacementAgent and an integer status.
 */
package com.velvovik.mediation

fun interface LoadCallback {
    fun onStatusChanged(manager: PlacementAgent, status: Int)
}
