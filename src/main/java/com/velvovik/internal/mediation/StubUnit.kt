/*
 * A placeholder placement with a fixed cpm that starts at status 1 and never reports a cached ad
 * or allows requests.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.PlacementAgent

internal class StubUnit(
    info: MediationNetworkInfo,
    override val cpm: Double
) : PlacementAgent("", info) {
    init {
        statusCode = 1
    }

    override fun isAdCached(): Boolean {
        return false
    }

    override fun isRequestAllowed(): Boolean {
        return false
    }
}
