/*
 * Keeps a concurrent map from placement ID to the MediationAgent waiting on it, so SDK callbacks
 * that carry only a placement ID reach the right agent. Agents register before they load. A failed
 * load, a failed show or a close removes the agent, which frees the ID for a new request, while
 * the other notifications leave the entry in place.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.logger.IronSourceError

import java.util.concurrent.ConcurrentHashMap

abstract class AdAgentRegistry {

    private val agents = ConcurrentHashMap<String, MediationAgent>()

    fun removeAgent(agent: MediationAgent): Boolean {
        // The two-argument remove deletes the entry only while it still maps to this same agent,
        // so a stale agent cannot evict a newer one registered under the same ID.
        return agents.remove(agent.placementId, agent)
    }

    fun registerAgent(agent: MediationAgent): Boolean {
        // A second agent for an ID already in use is failed at once instead of replacing the
        // first, so callbacks keep reaching the agent that started the load.
        if (agents.containsKey(agent.placementId)) {
            agent.onAdFailedToLoad("The instance ID is already used", 0, 5)
            return false
        }
        agents[agent.placementId] = agent
        return true
    }

    fun notifyClicked(placementId: String) {
        val agent = agents[placementId] ?: return
        agent.onAdClicked()
    }

    fun notifyShown(placementId: String) {
        val agent = agents[placementId] ?: return
        agent.onAdShown()
    }

    fun notifyRevenuePaid(placementId: String) {
        val agent = agents[placementId] ?: return
        agent.onAdRevenuePaid()
    }

    fun notifyLoadFailed(placementId: String, error: IronSourceError?) {
        // Terminal events remove the entry before notifying, so the placement ID can be registered
        // again right away.
        val agent = agents.remove(placementId) ?: return
        agent.reportError(error)
    }

    fun notifyLoaded(placementId: String) {
        val agent = agents[placementId] ?: return
        agent.onAdLoaded()
    }

    fun notifyShowFailed(placementId: String, error: IronSourceError?) {
        val agent = agents.remove(placementId) ?: return
        agent.showFailed(error?.errorMessage ?: "Empty error")
    }

    fun notifyClosed(placementId: String) {
        val agent = agents.remove(placementId) ?: return
        agent.onAdClosed()
    }

    fun notifyRewarded(placementId: String) {
        val agent = agents[placementId] ?: return
        agent.onAdCompleted()
    }
}
