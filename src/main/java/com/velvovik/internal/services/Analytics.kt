/*
 * Passes ad events to the listener on AdEventHub, when one is set, as an event name plus a Bundle
 * of string and number values.
 */
package com.velvovik.internal.services

import android.os.Bundle
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdEventHub

/**
 * Ad events for the app's analytics, through AdEventHub's listener when one is set.
 */
object Analytics {

    /**
     * Always 1.0, so revenue is passed on unscaled.
     */
    fun getRevenueMultiplier(): Double = 1.0

    fun logEvent(name: String, params: Bundle) {
        try {
            AdEventHub.listener?.onEvent(name, params)
        } catch (e: Throwable) {
            // analytics must not break ads
        }
    }

    fun trackAction(agent: MediationAgent, action: String, configId: String?) {
        logEvent(AdEventHub.adEvent, Bundle().apply {
            putString("action", action)
            putString("network", agent.network)
            // configId may be null; the Bundle then stores a null string under config.
            putString("config", configId)
        })
    }

    fun trackShowFailed(type: String, reason: String) {
        logEvent(AdEventHub.failEvent, Bundle().apply {
            putString("type", type)
            putString("reason", reason)
        })
    }
}
