package com.fyber.fairbid.internal

import com.fyber.fairbid.mediation.MediationManager
import org.json.JSONObject

/**
 * What the start event tells of FairBid: the app id and whether auto-requesting is on.
 */
class FairBidInfoProvider(private val manager: () -> MediationManager?) {
    /**
     * Null until the manager exists; the manager is read again on every call.
     */
    fun provide(): JSONObject? = manager()?.let {
        JSONObject().put("app_id", it.appId).put("auto_requesting_enabled", it.autoRequesting)
    }
}
