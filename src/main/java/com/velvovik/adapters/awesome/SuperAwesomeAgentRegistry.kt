/*
 * Keeps one shared instance as the listener for video ad events and forwards each event to the
 * interstitial adapter last registered for that placement id.
 */
package com.velvovik.adapters.awesome

import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAVideoAd

// Routes shared video ad events to the agent registered for each placement
class SuperAwesomeAgentRegistry private constructor() : SAInterface {

    companion object {
        val instance = SuperAwesomeAgentRegistry()
        private val agents = HashMap<Int, SuperAwesomeInterstitialAdapter>()
    }

    fun register(agent: SuperAwesomeInterstitialAdapter) {
        agents[agent.getAdId()] = agent
        SAVideoAd.x(this)
        if (SAVideoAd.j(agent.getAdId())) {
            agent.onAdLoaded()
        } else {
            SAVideoAd.n(agent.getAdId(), agent.findActivity())
        }
    }

    override fun onEvent(id: Int, event: SAEvent?) {
        // If no agent is stored for the id, the first stored agent logs a warning; if none is
        // stored at all, the event is dropped without a trace.
        agents[id]?.onEvent(id, event) ?: run {
            agents.iterator().let {
                if (it.hasNext()) it.next().value.warning("Event ${event?.name} ignored for placement: $id")
            }
        }
    }
}
