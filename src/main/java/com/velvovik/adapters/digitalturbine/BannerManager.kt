/*
 * Sends every banner callback through one shared listener and maps each placement id to the agent
 * that owns it now. loadBanner registers the agent, destroys any earlier banner for that
 * placement, creates a container FrameLayout and shows the banner into it with manual refresh. The
 * listener callbacks then look the agent up by placement id. onShow, not onLoad, reports the agent
 * as loaded, because impression data only arrives with onShow. onError and release both drop the
 * mapping and destroy the placement's banner.
 */
package com.velvovik.adapters.digitalturbine

import android.util.Log
import android.widget.FrameLayout
import androidx.annotation.MainThread
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import java.util.concurrent.ConcurrentHashMap

internal object BannerManager : BannerListener {
    private val agents = ConcurrentHashMap<String, BannerAgent>()

    fun release(agent: BannerAgent) {
        // The two-argument remove only removes the entry if it still points to this agent, so a
        // stale agent that is disposed after another has taken the placement leaves the newer
        // banner alone.
        if (agents.remove(agent.placementId, agent)) {
            Banner.destroy(agent.placementId)
        }
    }

    @MainThread
    fun loadBanner(agent: BannerAgent, placementId: String) {
        val lastAgent = agents[placementId]
        // A request is refused only when a different agent that is not disposed still has its view
        // attached to a parent; in every other case the earlier agent is replaced.
        if (lastAgent != null && lastAgent != agent && !lastAgent.isDisposed()) {
            val lastView = lastAgent.view
            if (lastView?.parent != null) {
                agent.onAdFailedToLoad("Placement already used", 0, 5)
                return
            }
        }

        val activity = agent.findActivity()
        // Only one banner is kept per placement.
        agents[placementId] = agent

        // The earlier banner for this placement id is destroyed before the same id is shown again.
        if (lastAgent != null) {
            Banner.destroy(placementId)
        }
        // The listener is set again on each load, so callbacks for all placements come to this
        // object.
        Banner.setBannerListener(this)

        val view = FrameLayout(activity.applicationContext)
        view.layoutParams = agent.createLayoutParams()
        agent.setBannerView(view)

        Banner.show(
            placementId, BannerOptions()
                .placeInContainer(view)
                .setRefreshMode(BannerOptions.RefreshMode.MANUAL)
                .withSize(if (agent.sizeId == 2) BannerSize.MREC else BannerSize.SMART), activity
        )
    }

    override fun onClick(placementId: String) {
        agents[placementId]?.onAdClicked()
    }

    override fun onError(placementId: String, error: BannerError) {
        Banner.destroy(placementId)
        // Removing the mapping means later callbacks for this placement find no agent and only
        // log.
        val agent = agents.remove(placementId)
        if (agent == null) {
            Log.e("CAS.AI", "DigitalTurbine banner error with invalid placement: $placementId")
            return
        }
        val message: String
        val code: Int
        when (error.failure) {
            RequestFailure.BAD_CREDENTIALS, RequestFailure.CONFIGURATION_ERROR -> {
                message = error.errorMessage
                code = 6
            }
            // A null failure is handled the same way as no fill.
            null, RequestFailure.NO_FILL -> {
                agent.onAdFailedToLoad(3)
                return
            }
            RequestFailure.NETWORK_ERROR, RequestFailure.TIMEOUT -> {
                message = error.errorMessage
                code = 2
            }
            RequestFailure.CAPPED -> {
                agent.onAdFailedToLoad(error.errorMessage, 1004, 360)
                return
            }
            // Unknown failures log a warning and are reported as a load failure.
            RequestFailure.UNKNOWN ->  {
                agent.warning(error.errorMessage ?: "UNKNOWN")
                message = error.errorMessage ?: "UNKNOWN"
                code = 0
            }
            else -> {
                message = error.errorMessage
                code = 0
            }
        }
        agent.onAdFailedToLoad(message, code)
    }

    override fun onLoad(placementId: String) {
        val agent = agents[placementId]
        if (agent != null) {
            agent.log("On Ad loaded. Wait of impression data", true)
        } else Log.e("CAS.AI", "DigitalTurbine banner load with invalid placement: $placementId")
    }

    override fun onRequestStart(placementId: String) {
        // Ignore
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        val agent = agents[placementId]
        if (agent != null) {
            // Impression data and creative id are stored before onAdLoaded, so that
            // BiddingAdapter.onLoaded can read them.
            agent.setImpressionData(impressionData)
            agent.creativeIdentifier = impressionData.creativeId
            agent.onAdLoaded()
        } else Log.e("CAS.AI", "DigitalTurbine banner show with invalid placement: $placementId")
    }
}
