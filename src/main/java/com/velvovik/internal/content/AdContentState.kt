/*
 * Runs one full-screen ad show: show picks an Activity and the best ready agent, or else a test,
 * interstitial or last-page fallback, and showAgent hands that agent to the main thread. A static
 * current marks the show in progress; onClosed and onFailed act only for that instance, reset
 * clears it, and releaseAgent disposes the agent and restarts loading. Failures reach the listener
 * through notifyShowFailed, and when an agent fails, a fresh AdContentState retries with the same
 * controller and listener. lastShowTime is set when an interstitial closes, and canShow uses it to
 * enforce the minimum interval.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.velvovik.internal.AdErrors
import com.velvovik.internal.integration.ActivityAgent
import com.velvovik.internal.lastpagead.LastPageAgent
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationRequest2
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.LinkedItemList
import com.velvovik.sdk.base.Threads
import mediation.AdManagerBuilder
import ads.core.AdCallback
import ads.core.AdType
import java.util.concurrent.atomic.AtomicLong

internal class AdContentState(
        controller: MediationRequest2,
        callback: AdCallback?
) : AdContent2(controller, callback) {

    /**
     * The agent being shown; showAgent sets it and reset clears it.
     */
    private var agent: MediationAgent? = null
    private var showTimestamp = 0L
    /**
     * The delay passed to the main-thread post in showAgent, copied into retry and redirect
     * instances.
     */
    private var depth = 0
    private val callbacks = LinkedItemList<Runnable>()

    companion object {
        // Shared by every instance: only one full-screen show is tracked at a time, and timeout
        // holds the pending restart check.
        private var current: AdContentState? = null
        private var timeout: CancellableTask? = null
        private val lastShowTime = AtomicLong(0L)

        const val DEFAULT_CODE = 0

        @JvmStatic
        fun lastShownAt(): AtomicLong = lastShowTime

        @JvmStatic
        val currentAgent: MediationAgent?
            get() = current?.agent

        @JvmStatic
        @MainThread
        @Throws(PackageManager.NameNotFoundException::class)
        fun restartIfLaunched(activity: Activity) {
            // The pending check is cancelled on every call, before any condition is tested, so
            // only the latest launch can fail the show.
            timeout?.cancel()
            timeout = null
            val ad = current ?: return
            if (!CoreServices.isAppPaused()) return
            val categories = activity.intent?.categories ?: return
            if (!categories.contains("android.intent.category.LAUNCHER")) return
            // The check applies only while a show is current, the app is paused, and the activity
            // is a launcher activity in singleTask mode.
            if (AdErrors.getActivityInfo(activity).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return
            timeout = Threads.postOnBackgroundDelayed(2_000) {
                // After 2000 ms the show is failed only if it is still the current one; the agent
                // is read before reset because reset clears it.
                if (ad === current) {
                    timeout = null
                    Log.e("CAS.AI", "Restart launcher activity so impression failed")
                    val agent = ad.agent
                    ad.reset()
                    ad.notifyShowFailed(DEFAULT_CODE, null)
                    ad.releaseAgent(agent)
                }
            }
        }
    }

    private fun releaseAgent(agent: MediationAgent?) {
        if (agent != null) {
            agent.contentListener = null
            agent.safeDisposeAd()
            agent.manager?.unregisterUnit(agent)
        }
        // Unless load mode is 5, the controller is reset and a new request starts at once; with
        // mode 5, reset reports a load failure instead.
        if (AdManagerBuilder.settings.loadMode != 5) {
            getController().resetState()
            getController().startRequest()
        }
    }

    private fun reset() {
        current = null
        agent = null

        timeout?.cancel()
        timeout = null

        // The list is cleared before the walk, and each next node is read before its callback
        // runs; a callback that throws is logged and the rest still run.
        var next = callbacks.getHead()
        callbacks.clear()
        while (next != null) {
            val callback = next.getNext()
            try {
                next.getValue().run()
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
            next = callback
        }
        if (AdManagerBuilder.settings.loadMode == 5) {
            getController().notifyLoadFailed()
        }
    }

    private fun notifyShowFailed(errorCode: Int, callbackExtra: String?) {
        val message = AdErrors.getMessage(errorCode)
        // Only non-default codes are logged, and only in debug mode; the listener gets the message
        // for every code, and analytics gets it only when an extra reason is given.
        if (errorCode != DEFAULT_CODE) {
            val typeName = getController().typeName
            if (CoreServices.isDebugMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "$typeName: Show Failed: $message")
            }
        }

        StatusCallback(getListener()).post(CALLBACK_SHOW_FAILED, message)

        if (callbackExtra != null) {
            CoreServices.analytics.trackShowFailed(getController().adType.name, callbackExtra)
        }
    }

    @WorkerThread
    private fun showAgent(agent: MediationAgent, activity: Activity) {
        // current is set before the main-thread post, so a show requested in the meantime sees
        // this one as in progress.
        current = this
        this.agent = agent
        trackAction(agent, "TryShow")
        agent.log("Try show", true)
        agent.errorCode = DEFAULT_CODE
        agent.contentListener = this

        // A throw from showAd is handed to the agent's showFailed instead of escaping the
        // main-thread task.
        Threads.postOnMainDelayed(depth) {
            try {
                agent.showAd(activity)
            } catch (e: Throwable) {
                agent.showFailed(e.toString())
            }
        }
    }

    fun canShow(): Boolean {
        val interval = AdManagerBuilder.settings.interstitialInterval
        // For example, with an interval of 30 s and the last close at 100000 ms, a request at
        // 120000 ms fails with 2001 because 130000 is not below now, while one at 131000 ms
        // passes. An interval below 1 disables the check.
        if (interval < 1 || lastShowTime.get() + interval * 1000L < System.currentTimeMillis()) {
            return true
        }
        notifyShowFailed(2001, null)
        return false
    }

    override fun onClosed(agent: MediationAgent) {
        // Closes from a show that is no longer current are ignored.
        if (this !== current) return
        CoreServices.getAdCloseObserver()?.onAdClosed()
        val type = getController().adType
        if (type === AdType.Interstitial) {
            lastShowTime.set(System.currentTimeMillis())
        }
        // Resetting first clears current, so a show requested from the close callbacks is not
        // refused as a repeat within ten seconds.
        reset()

        reportImpressionIfNeeded(agent)
        // Interstitials always report completion on close; other types report it only after
        // markCompleted.
        if (isCompleted() || getController().adType === AdType.Interstitial) {
            agent.log("Completed")
            StatusCallback(getListener()).post(CALLBACK_COMPLETED, Unit)
        }
        agent.log("Closed")
        trackAction(agent, "Closed")

        StatusCallback(getListener()).post(CALLBACK_AD_CLOSED, Unit)
        releaseAgent(agent)
    }

    @WorkerThread
    override fun onFailed(agent: MediationAgent, error: String) {
        super.onFailed(agent, error)
        // super runs first, so even a content that is no longer current stops reporting show and
        // impression.
        if (this !== current) return

        agent.warning("Show failed: $error")
        agent.setErrorDelay(error, -1)
        // A failed last-page agent is removed from the manager.
        if (agent is LastPageAgent) {
            getController().manager?.setLastPage(null)
        }

        reset()
        if (error.isNotEmpty()) {
            trackAction(agent, "Fail:$error")
        }
        releaseAgent(agent)
        // The test ad is the last resort, so its failure is reported instead of retried.
        if (agent is ActivityAgent) {
            notifyShowFailed(DEFAULT_CODE, null)
            return
        }
        // The retry uses a new instance with the same controller, listener and depth; a null
        // activity makes it fall back to the controller's context or the resumed activity.
        val showScope = AdContentState(getController(), getListener())
        showScope.depth = depth
        showScope.show(null)
    }

    // 0 interstitial
    private var contentType = 0

    fun setContentType(type: Int) {
        contentType = type
    }

    fun setDepth(depth: Int) {
        this.depth = depth
    }

    @WorkerThread
    fun show(activity: Activity?) {
        // A given activity also becomes the controller's context; without one, the controller's
        // context is used if it is an Activity, then the resumed activity, and otherwise the show
        // fails with NoContext.
        val context: Activity = activity?.also {
            getController().context = it
        } ?: run {
            val controllerContext = getController().context
            (controllerContext as? Activity) ?: CoreServices.getContextService().getResumedActivity() ?: run {
                Log.e("CAS.AI",
                    "${getController().typeName} Activity to present ads are lost.")
                notifyShowFailed(DEFAULT_CODE, "NoContext")
                return
            }
        }

        val manager = getController().manager
        if (manager == null || !manager.isInitialized() ||
            !manager.isPlacementEnabled(getController().adType)
        ) {
            notifyShowFailed(1002, null)
            return
        }

        val currentTimestamp = System.currentTimeMillis()
        showTimestamp = currentTimestamp

        val prev = current
        if (prev != null) {
            // For example, if the previous show started at 50000 ms, a request at 58000 ms is
            // refused since 60000 >= 58000, while one at 61000 ms goes ahead and the old show gets
            // a failure callback.
            if (prev.showTimestamp + 10000 >= currentTimestamp) {
                // Warning: Avoid to repeat full screen show processes
                notifyShowFailed(2002, "Displayed:" + prev.agent?.network)
                return
            }

            // Clear previous state if was inactive more than 10 seconds.
            Log.e("CAS.AI",
                "Visible ads skipped after timeout: ${showTimestamp - prev.showTimestamp}")
            prev.notifyShowFailed(DEFAULT_CODE, null)
        }

        if (CoreServices.isAppPaused()) {
            notifyShowFailed(2003, "AppPaused")
            return
        }

        // A ready unit from the controller takes priority over every fallback below.
        val agent = getController().takeBestUnit(false)
        if (agent != null) {
            showAgent(agent, context)
            return
        }

        if (CoreServices.isTestMode()) {
            showAgent(ActivityAgent(context, getController(), manager), context)
            return
        }

        // A rewarded request with no ready unit can redirect to the interstitial manager when
        // settings allow it and interstitials are enabled; the new content keeps this listener and
        // depth.
        if (getController().adType === AdType.Rewarded &&
            AdManagerBuilder.settings.isAllowInterForRewarded &&
            manager.isPlacementEnabled(AdType.Interstitial)
        ) {
            val type = getController().typeName
            if (CoreServices.isDebugMode()) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "$type: Ad not ready. But impression redirected to Interstitial Ad"
                )
            }
            val replacement = AdContentState(manager.getInterstitialManager(), getListener())
            replacement.depth = depth
            replacement.show(context)

        } else {
            val waterfallManager = getController().waterfallManager
            val biddingManager = getController().biddingManager
            val lastPage = manager.getLastPage()
            // The last-page agent is labelled WithNet or NoNet according to connectivity at show
            // time.
            if (lastPage != null) {
                val network = if (CoreServices.isConnected()) "WithNet" else "NoNet"
                showAgent(
                    LastPageAgent(
                        lastPage, waterfallManager,
                        MediationNetworkInfo("LastPage", network, level = 12)
                    ), context
                )
            } else {
                reset()
                // With no units at all the code is 6 (NoConfig); with a finished waterfall and
                // idle bidding it is NoNet when offline and 1001 (NoFill) otherwise; while
                // anything is still running it is 1001 (Loading).
                if (waterfallManager.units.size == 0 && biddingManager.units.size == 0) {
                    notifyShowFailed(6, "NoConfig")
                } else if (waterfallManager.isFinished() && biddingManager.isIdle) {
                    if (!CoreServices.isConnected()) {
                        notifyShowFailed(2, "NoNet")
                    } else {
                        notifyShowFailed(1001, "NoFill")
                    }
                } else {
                    notifyShowFailed(1001, "Loading")
                }
                // Passing null still restarts loading through the controller, unless load mode is
                // 5.
                releaseAgent(null)
            }
        }
    }
}
