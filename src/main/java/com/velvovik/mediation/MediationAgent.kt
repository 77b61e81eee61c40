/*
 * Base of a mediation unit that loads through a network adapter and reports load, show, revenue,
 * click and close events to a content listener and a load listener held through WeakHolder.
 * beginRequest runs the base step, then requestAd. Subclasses report back through onAdLoaded or
 * onAdFailedToLoad, which post to a background thread. There, onRequestSuccess or onRequestFailed
 * set errorCode, unregister the unit from the manager and notify a listener. Work tied to a thread
 * goes through the private ActionTask, keyed by the action constants, and is either posted or
 * called synchronously for destroy.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Bundle
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.velvovik.internal.AdErrors
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.AdContent2
import com.velvovik.internal.impl.InvalidMediationAdapter
import com.velvovik.internal.mediation.MediationAdView
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.base.Threads
import com.velvovik.sdk.nativead.NativeAd2
import java.util.concurrent.Callable

abstract class MediationAgent(placementId: String)
    : PlacementAgent(placementId, MediationNetworkInfo()), MediationInitListener {

    // -1 while a loaded ad is held
    internal var errorCode = 0

    var isWaitForPayments = false

    internal var contentListener: AdContent2? by WeakHolder(null)
    internal var loadListener: MediationAdView? by WeakHolder(null)

    var isShowWithoutNetwork = true

    /**
     * Stays -1.0 until initManager receives a cpm above -0.1; setFooterECPM sets it to -0.1.
     */
    final override var cpm: Double = -1.0

    @WorkerThread
    internal open fun initManager(
        manager: MediationUnitRegistry,
        cpm: Double,
        netInfo: NetworkInfo
    ) {
        error = ""
        this.manager = manager
        networkInfo = netInfo
        // Example: a cpm of 0.0 is stored, while -1.0 or -0.1 leaves the current value unchanged.
        if (cpm > -0.1) {
            this.cpm = cpm
        }
    }

    @WorkerThread
    final override fun beginRequest() {
        super.beginRequest()
        // The base step runs first, so anything requestAd reports comes after it.
        requestAd()
    }

    @WorkerThread
    abstract fun requestAd()

    @WorkerThread
    fun initNetwork(net: String) {
        // An unknown name gets an InvalidMediationAdapter, and an initialized adapter is handed
        // over at once; otherwise this agent is passed as the listener and waits for the adapter
        // to call back.
        val network = CoreServices.findAdapter(net)
        if (network == null) {
            onMediationInitialized(InvalidMediationAdapter(net))
            return
        }
        if (network.isInitialized()) {
            onMediationInitialized(network)
            return
        }
        log("Wait end of initialization $net")
        network.initialize(this)
    }

    @WorkerThread
    override fun onMediationInitialized(wrapper: MediationNetwork) {
        // Subclasses that call initNetwork need to override this, because the base throws
        // NotImplementedError.
        throw NotImplementedError()
    }

    @MainThread
    abstract fun showAd(activity: Activity)

    open fun onAdShown() {
        contentListener?.onShown(this)
    }

    open fun onAdShownNotPaid() {
        isWaitForPayments = true
        contentListener?.onShown(this)
    }

    open fun onAdClosed() {
        // The close is delivered 200 ms later on a background thread, and only if contentListener
        // is still set.
        Threads.postOnBackgroundDelayed(200, ActionTask(ACTION_ON_AD_CLOSED, null))
    }

    fun onAdCompleted() {
        contentListener?.markCompleted()
    }

    fun onAdRevenuePaid() {
        contentListener?.reportImpressionIfNeeded(this)
    }

    fun onAdRevenuePaid(value: Double, accuracyPrecision: Int) {
        // value is scaled by 1000 before the comparison: 0.002 becomes 2.0, so with a cpm of 3.0
        // the change is logged, and the impression is reported either way.
        if (value * 1000.0 < cpm) {
            log("Revenue is changed")
        }

        if (value > 0.0) {
            contentListener?.reportImpression(this, value, accuracyPrecision)
        } else {
            // A zero or negative value is reported as 0.0 with precision 2.
            contentListener?.reportImpression(this, 0.0, 2)
        }
    }

    fun onAdClicked() {
        contentListener?.reportClick(this)
    }

    open fun onAdLoaded() {
        Threads.postOnBackground(ActionTask(ACTION_ON_AD_LOADED, null))
    }

    fun onAdFailedToLoad(errorCode: Int) {
        onAdFailedToLoad(null, errorCode)
    }

    /**
     * A null error gets its text from AdErrors.getMessage(errorCode). A delay of 0 posts at once,
     * and any other delay uses the normal background post.
     */
    open fun onAdFailedToLoad(error: String?, errorCode: Int, delay: Int = -1) {
        val action = Runnable {
            // The message is resolved when the action runs on the background thread, not when the
            // failure is reported.
            onRequestFailed(error ?: AdErrors.getMessage(errorCode), errorCode, delay)
        }
        if (delay == 0) {
            Threads.postOnBackgroundNow(action)
        } else {
            Threads.postOnBackground(action)
        }
    }

    fun onAdNotReadyToShow() {
        showFailed("Ad not ready")
    }

    @WorkerThread
    open fun disposeAd() {
        // Only the held-ad marker is cleared, so a failure code survives disposal.
        if (errorCode == -1) errorCode = 0
        creativeIdentifier = null
        log("Disposed", true)
    }

    @WorkerThread
    internal fun safeDisposeAd() {
        try {
            disposeAd()
        } catch (e: Throwable) {
            warning("Dispose error: $e")
        }
    }

    final override fun onRequestTimeout() {
        super.onRequestTimeout()
        log("Load timeout", true)
        manager?.unregisterUnit(this)
        loadListener?.onFailed(this)
    }

    @WorkerThread
    final override fun onRequestSuccess() {
        log("Loaded [${getLastResponseTime()} ms]")
        // This must be set before the isAdCached check, which requires -1. A load that turns out
        // not to be cached goes to onRequestFailed with code 1001, and that overwrites errorCode.
        errorCode = -1
        super.onRequestSuccess()
        if (!isAdCached()) {
            onRequestFailed("Loaded but not cached", 1001, -1)
        } else {
            manager?.unregisterUnit(this)
            loadListener?.onLoaded(this)
        }
    }

    @WorkerThread
    final override fun onRequestFailed(error: String, code: Int, interval: Int) {
        log("Failed to load: $error [${getLastResponseTime()} ms]", true)
        errorCode = code
        super.onRequestFailed(error, code, interval)
        manager?.unregisterUnit(this)

        val listener = contentListener
        // A banner with a content listener only tells loadListener and keeps its ad. Other units
        // with a content listener report the error to it. With no content listener, the ad is
        // disposed and loadListener is told.
        if (this is BannerMediationAd && listener != null) {
            loadListener?.onFailed(this)
        } else if (listener != null) {
            listener.onFailed(this, error)
        } else {
            safeDisposeAd()
            loadListener?.onFailed(this)
        }
    }

    open fun onNativeAdLoaded(ad: NativeAd2) {
        onAdLoaded()
    }

    open fun showFailed(error: String) {
        Threads.postOnBackground(ActionTask(ACTION_ON_SHOW_FAILED, error))
    }

    @AnyThread
    public override fun isAdCached(): Boolean {
        // Both must hold: errorCode -1, set by onRequestSuccess, and statusCode 0.
        return errorCode == -1 && statusCode == 0
    }

    protected fun requestMainThread() {
        Threads.postOnMain(ActionTask(ACTION_REQUEST_MAIN, null))
    }

    @MainThread
    protected open fun onRequestMainThread() {
    }

    @AnyThread
    protected fun destroyMainThread(target: Any?) {
        if (target != null) {
            try {
                // The task's call hands target to onDestroyMainThread; any exception from the call
                // is turned into a warning.
                Threads.callOnMainThread(15L, ActionTask(ACTION_DESTROY, target))
            } catch (e: Throwable) {
                warning(e.toString())
            }
        }
    }

    @MainThread
    protected open fun onDestroyMainThread(target: Any) {
    }

    @WorkerThread
    protected fun setFooterECPM() {
        // -0.1 is not above initManager's threshold, so initManager can never store this value
        // itself.
        cpm = -0.1
        priceAccuracy = 2
    }

    /**
     * Falls back to CoreServices when there is no manager or its context is not an Activity;
     * without a resumed activity it throws, which the waterfall reads as "wait for an activity".
     */
    fun findActivity(): Activity {
        // Throwing ActivityNotFoundException is the only outcome when neither source yields an
        // activity.
        return manager?.context as? Activity
            ?: CoreServices.getContextService().getResumedActivity() ?: throw ActivityNotFoundException()
    }

    val context: Context
        get() = manager?.context ?: CoreServices.getContextService().getContext()

    fun logAnalytics(eventName: String, content: Bundle) {
        CoreServices.analytics.logEvent(eventName, content)
    }

    fun warning(message: String) {
        // Warnings and logs go only to the manager, so with no manager they are dropped.
        manager?.registerUnit(message, this)
    }

    fun log(message: String, withFlag: Boolean) {
        manager?.registerUnitWithFlag(message, this, withFlag)
    }

    fun log(message: String) = log(message, false)

    private inner class ActionTask(val action: Int, val payload: Any?) : Runnable, Callable<Boolean> {
        override fun call(): Boolean {
            val target = payload
            // call handles only destroy with a non-null payload; every other case returns false
            // and does nothing.
            if (action == ACTION_DESTROY && target != null) {
                onDestroyMainThread(target)
                return true
            }
            return false
        }

        override fun run() {
            try {
                when (action) {
                    ACTION_REQUEST_MAIN -> try {
                        onRequestMainThread()
                    } catch (e: Throwable) {
                        // A failure inside onRequestMainThread becomes a load failure with delay
                        // 360000, which takes the normal post because it is not 0.
                        onAdFailedToLoad(e.toString(), 0, delay = 360000)
                    }
                    // onAdLoaded posts this, so onRequestSuccess runs on a background thread.
                    ACTION_ON_AD_LOADED -> onRequestSuccess()
                    ACTION_ON_AD_CLOSED -> contentListener?.onClosed(this@MediationAgent)
                    ACTION_ON_SHOW_FAILED -> {
                        val content = contentListener
                        if (content != null) {
                            content.onFailed(this@MediationAgent, payload as String)
                        } else {
                            warning("Show failed skipped because Content Listener is Null")
                        }
                    }
                }
            } catch (e: Throwable) {
                // Exceptions from listeners or handlers are caught here and logged as warnings, so
                // they don't escape the posted task.
                warning("Action $action exception: $e")
            }
        }
    }

    companion object {
        /**
         * These distinct codes pick the branch in ActionTask: ACTION_DESTROY goes through call,
         * and the others through run.
         */
        private const val ACTION_REQUEST_MAIN = 11
        private const val ACTION_DESTROY = 22

        private const val ACTION_ON_AD_LOADED = 0
        private const val ACTION_ON_AD_CLOSED = 4
        private const val ACTION_ON_SHOW_FAILED = 12
    }
}
