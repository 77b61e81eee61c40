package com.velvovik.internal.mediation

import ads.core.AdInfo2
import com.velvovik.mediation.MediationAgent

/**
 * Told about an agent's load result, and, for a banner view, about its ad's events.
 */
interface MediationAdView {
    /**
     * Every default but onFailed does nothing, so a view overrides only the events it needs.
     */
    fun onLoaded(agent: MediationAgent) {}

    /**
     * For a banner view, a failure of the agent it shows means that ad has ended.
     */
    fun onFailed(agent: MediationAgent) {
        onAgentAdFinished(agent)
    }

    fun onAdClicked() {}

    fun onAdImpression(ad: AdInfo2) {}

    fun onAgentAdClosed(agent: MediationAgent) {}

    fun onAgentAdFinished(agent: MediationAgent) {}
}
