package com.velvovik.internal.services

import com.velvovik.internal.mediation.MediationNetworkInfo

internal object NetworkChecks {
    /**
     * A network entry needs a network name to be used.
     */
    fun validate(info: MediationNetworkInfo) {
        // Only emptiness is checked; a name made of spaces passes.
        if (info.network.isEmpty()) throw IllegalArgumentException("Network name is empty")
    }
}
