/*
 * Shared helpers for the Pangle agents: they translate SDK load error codes into the agent's
 * failure calls and store a loaded ad on an agent.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PangleAd
import com.velvovik.mediation.MediationAgent

object PangleUtils {

    fun handleLoadError(agent: MediationAgent, code: Int, message: String?) {
        // The explicit codes are checked first and the ranges only afterwards. For example, -5
        // matches no explicit code but falls in -10..-3 and is reported with 6, while 12345 is
        // reported as "message Code: 12345" with 0.
        when (code) {
            -16, 20001 -> agent.onAdFailedToLoad(message, 3)
            601, 602 -> agent.onAdFailedToLoad(2)
            -2 -> agent.onAdFailedToLoad(2)
            -11 -> agent.onAdFailedToLoad(message, 1001, 0)
            10000 -> agent.onAdFailedToLoad("Not initialized", 0)
            else -> when {
                isInvalidRequestError(code) -> agent.onAdFailedToLoad(message, 6)
                else -> agent.onAdFailedToLoad("$message Code: $code", 0)
            }
        }
    }

    fun bindAd(agent: MediationAgent, ad: PangleAd?): Boolean {
        if (ad == null) {
            agent.onAdFailedToLoad("Loaded but instance is lost", 0)
            return false
        }
        // Null when the ad's extra info has no "tag_id" entry or that entry is not a String.
        agent.creativeIdentifier = getTagId(ad)
        (agent as PangleAdHolder).pangleAd = ad
        return true
    }

    fun getTagId(ad: PangleAd?): String? {
        return ad?.mediaExtraInfo?.get("tag_id") as? String
    }

    fun isInvalidRequestError(code: Int): Boolean {
        return code in 40000..40034 ||
                code in -10..-3 ||
                code in 101..109
    }
}
