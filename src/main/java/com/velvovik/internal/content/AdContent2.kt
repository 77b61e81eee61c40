/*
 * Tracks the show, impression and completion status of one piece of ad content in a bit set and
 * turns agent events into listener callbacks posted through StatusCallback. onShown and
 * reportImpression each report at most once and share the impression bit, so a show that already
 * carried an impression is not counted twice. onFailed sets both report bits, so nothing is
 * reported after a failure. Analytics actions need the controller's manager for its config id.
 */
package com.velvovik.internal.content

import androidx.annotation.WorkerThread
import com.velvovik.internal.mediation.MediationRequest2
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import ads.core.AdCallback
import ads.core.AdEvents

internal abstract class AdContent2(
    private val controller: MediationRequest2,
    private var listener: AdCallback?
) {
    /**
     * Bits are FLAG_REPORTED_SHOW 0x1, FLAG_REPORTED_IMPRESSION 0x2 and FLAG_COMPLETED 0x4; for
     * example, 0x3 means shown with the impression reported but not completed.
     */
    private var state: Int = 0

    fun getListener(): AdCallback? = listener

    fun reportClick(agent: MediationAgent) {
        agent.log("Click")
        trackAction(agent, "Click")
        StatusCallback(listener).post(CALLBACK_CLICKED, Unit)
    }

    fun reportImpression(agent: MediationAgent, revenue: Double, accuracy: Int) {
        if ((state and FLAG_REPORTED_IMPRESSION) == FLAG_REPORTED_IMPRESSION) return
        state = state or FLAG_REPORTED_IMPRESSION
        val data = ImpressionData2(agent, revenue, accuracy)
        val cpmLabel = CoreServices.formatForPrice.format(data.revenue)
        agent.log("Impression: $cpmLabel")
        CoreServices.trackImpression(data, data.adType.name)
        var event = listener
        // The impression is tracked for every listener, but only an AdEvents listener gets the
        // revenue callback.
        if (event is AdEvents) {
            StatusCallback(event).post(CALLBACK_IMPRESSION, data)
        }
    }

    protected fun trackAction(agent: MediationAgent, action: String) {
        // Nothing is tracked in test mode, for an agent with an empty network name, or when the
        // controller has no manager.
        if (!CoreServices.isTestMode() && agent.network.isNotEmpty()) {
            val manager = controller.manager ?: return
            val configId = manager.getConfig().configId
            CoreServices.analytics.trackAction(agent, action, configId)
        }
    }

    fun setListener(callback: AdCallback?) {
        listener = callback
    }

    fun getController(): MediationRequest2 {
        return controller
    }

    @WorkerThread
    open fun onFailed(agent: MediationAgent, error: String) {
        // Assigning rather than or-ing also clears FLAG_COMPLETED, so a failed content never
        // counts as completed, and later onShown or reportImpression calls return early.
        state = FLAG_REPORTED_SHOW or FLAG_REPORTED_IMPRESSION
    }

    open fun onClosed(agent: MediationAgent) {}

    fun reportImpressionIfNeeded(agent: MediationAgent) {
        if ((state and FLAG_REPORTED_IMPRESSION) != FLAG_REPORTED_IMPRESSION) {
            // cpm is per thousand impressions, so cpm 2.5 gives revenue 0.0025 for this one
            // impression.
            reportImpression(agent, agent.cpm / 1_000.0, agent.priceAccuracy)
        }
    }

    fun isCompleted(): Boolean {
        return (state and FLAG_COMPLETED) == FLAG_COMPLETED
    }

    fun onShown(agent: MediationAgent) {
        if ((state and FLAG_REPORTED_SHOW) == FLAG_REPORTED_SHOW) return
        state = state or FLAG_REPORTED_SHOW

        val data = ImpressionData2(agent)
        val creative = data.creativeIdentifier
        if (creative != null) {
            agent.log("Shown creative: $creative")
        } else {
            agent.log("Shown")
        }

        val callback = StatusCallback(listener)
        // An agent waiting for payment data only reports the show here; its impression is left for
        // reportImpression or reportImpressionIfNeeded.
        if (agent.isWaitForPayments) {
            callback.post(CALLBACK_AD_SHOWN, data)
            return
        }
        if ((state and FLAG_REPORTED_IMPRESSION) != FLAG_REPORTED_IMPRESSION) {
            state = state or FLAG_REPORTED_IMPRESSION
            val cpmLabel = CoreServices.formatForPrice.format(data.revenue)
            agent.log("Impression: $cpmLabel")
            CoreServices.trackImpression(data, data.adType.name)
            // CALLBACK_CONTENT_SHOWN makes the listener get onShown followed by onImpression.
            callback.post(CALLBACK_CONTENT_SHOWN, data)
        } else {
            callback.post(CALLBACK_AD_SHOWN, data)
        }
    }

    fun isShown(): Boolean {
        return (state and FLAG_REPORTED_SHOW) == FLAG_REPORTED_SHOW
    }

    fun markCompleted() {
        state = state or FLAG_COMPLETED
    }

    fun clearImpressionFlag() {
        // Clearing the bit lets reportImpression or onShown report a new impression for this
        // content.
        state = state and FLAG_REPORTED_IMPRESSION.inv()
    }

    companion object {
        private const val FLAG_REPORTED_SHOW = 0x1
        private const val FLAG_REPORTED_IMPRESSION = 0x2
        private const val FLAG_COMPLETED = 0x4
    }
}
