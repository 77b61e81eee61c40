/*
 * Wraps one banner mediation agent so a banner container can display it: the constructor makes
 * this object the agent's content listener, attach moves the agent's view into a container and
 * reports the first show, and hide and destroy pause and dispose it. The container recorded by
 * setView is the only one that show, detachView and canShowIn act on. Load results go straight to
 * the agent's load listener, while clicks and impressions come back through the inherited listener
 * that setEvents fills. Show and impression flags live in the AdContent2 base, so onShown reports
 * only once per content.
 */
package com.velvovik.internal.content

import android.view.View
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ads.core.AdEvents
import ads.core.AdInfo2
import com.velvovik.internal.AdErrors
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.impl.BannerView2
import com.velvovik.internal.lastpagead.LastPageAd
import com.velvovik.internal.mediation.MediationAdView
import com.velvovik.internal.mediation.MediationRequest2
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.sdk.base.Threads

internal class AdContent(
    val agent: BannerMediationAd,
    controller: MediationRequest2
) : AdContent2(controller, null) {

    init {
        agent.contentListener = this
    }

    fun setLoadListener(listener: MediationAdView?) {
        agent.loadListener = listener
    }

    /**
     * Returns false without touching the container when the agent has no view or its size differs
     * from the container's; if the view already sits in this container, nothing is redone and the
     * result is true.
     */
    @MainThread
    fun attach(container: BannerView2): Boolean {
        val view = agent.view
        if (view == null) {
            agent.warning("Attached banner view are null")
            return false
        }
        if (container.size != agent.size) {
            agent.warning("Size not match with required: " + container.size)
            return false
        }
        if (view.parent != container) {
            // The view is detached from any old parent and the container is cleared first, so no
            // stale child stays beside the banner; failures while clearing are only logged.
            AdErrors.removeFromParent(view)
            try {
                container.removeAllViews()
            } catch (e: Throwable) {
                agent.warning("Remove all child: $e")
            }
            try {
                view.visibility = View.VISIBLE
                container.addView(view)
                agent.resume()
                // Only the first successful attach reports the show and tracks TryShow; later
                // re-attaches just log.
                if (isShown()) {
                    agent.log("Shown")
                } else {
                    onShown(agent)
                    trackAction(agent, "TryShow")
                }
            } catch (e: Throwable) {
                agent.warning("Attach banner view: $e")
                // A last-page ad that fails to attach is dropped from the manager before the
                // container asks for a new load.
                if (agent is LastPageAd) {
                    container.manager?.setLastPage(null)
                }
                container.loadAd()
                return false
            }
        }
        return true
    }

    @MainThread
    fun hide(container: BannerView2) {
        val view = agent.view
        // A view already GONE means the content is hidden, so pause is not repeated; a null view
        // still pauses the agent.
        if (view != null && view.visibility == View.GONE) return
        try {
            agent.log("Hidden agent", true)
            agent.pause()
        } catch (e: Throwable) {
            agent.warning("Exception on pause: $e")
        }
        agent.view?.visibility = View.GONE
        try {
            container.removeAllViewsInLayout()
        } catch (e: Throwable) {
            agent.warning("Remove all child: $e")
        }
    }

    @MainThread
    fun destroy() {
        // The listener is cleared at once on the calling thread, so events raised after this call
        // find no listener, while unhooking and disposing the agent happen on a background thread.
        setListener(null)
        Threads.postOnBackground {
            agent.loadListener = null
            agent.contentListener = null
            agent.safeDisposeAd()
        }
    }

    private var shownIn by WeakHolder<BannerView2>(null)

    fun setView(container: BannerView2?) {
        shownIn = container
    }

    /**
     * The banner view hears the agent's load results and, through the content callback, its
     * clicks and impressions.
     */
    fun setEvents(events: MediationAdView?) {
        agent.loadListener = events
        setListener(events?.let { EventsCallback(it) })
    }

    @MainThread
    fun show() {
        shownIn?.let { attach(it) }
    }

    @MainThread
    fun detachView(container: BannerView2) {
        if (shownIn == container) hide(container)
    }

    @MainThread
    fun canShowIn(container: BannerView2): Boolean = shownIn == container && attach(container)

    fun isImpressed(): Boolean = isShown()

    fun isDisplayed(): Boolean = isRefreshPaused()

    fun release() {
        onImpressionComplete()
    }

    private class EventsCallback(private val events: MediationAdView) : AdEvents {
        override fun onShown() {}

        override fun onAdShown(ad: AdInfo2) {}

        override fun onClicked() = events.onAdClicked()

        override fun onImpression(ad: AdInfo2) = events.onAdImpression(ad)
    }

    fun isRefreshPaused(): Boolean {
        return agent.refreshPaused.get()
    }

    fun isRefreshable(): Boolean {
        return agent.refreshable
    }

    @WorkerThread
    fun onImpressionComplete() {
        try {
            agent.impressionComplete()
        } catch (e: Throwable) {
            agent.warning("Impression complete: $e")
        }
    }
}
