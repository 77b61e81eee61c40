/*
 * A FrameLayout that holds one banner placement. show has the lifecycle listener place the view
 * and then requests the first ad. Each successful result is attached on the UI executor and
 * replaces the previous network view. The first attached ad starts the refresh schedule: a task on
 * the scheduler that runs BannerTask, which calls refresh. Work arrives from ad callbacks, the
 * scheduler and the UI executor, and each path checks the destroyed flag to drop late work.
 */
package com.fyber.fairbid.ads.banner.internal

import ad.mediation.AdRequester
import ad.mediation.BannerAutoRetryFunction
import ad.mediation.BannerErrorCallback
import ad.mediation.BannerErrorHandler
import ad.mediation.BannerLifecycleListener
import android.annotation.SuppressLint
import android.app.Activity
import android.widget.FrameLayout
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.BannerController
import com.fyber.offerwall.EventSink
import com.fyber.offerwall.OneShotRetryTask
import com.fyber.offerwall.PlacementShow
import com.fyber.offerwall.RetryingTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A banner placement on screen: requests its ad, holds the network's banner view and swaps in a
 * new one on each refresh, on the placement's interval (AUTO) or when asked (MANUAL).
 */
@SuppressLint("ViewConstructor")
class BannerView(
    activity: Activity,
    private val placementId: Int,
    val mediationRequest: MediationRequest,
    private val bannerController: BannerController,
    private val scheduler: ScheduledExecutorService,
    private val uiExecutor: ExecutorService,
    private val adRequester: AdRequester,
    val eventReporter: EventSink,
    private val activityProvider: ActivityProvider
) : FrameLayout(activity) {
    /**
     * Only prepareDestroy sets this; destroyed is set only by destroy.
     */
    val waitingDestroy = AtomicBoolean(false)
    val destroyed = AtomicBoolean(false)
    /**
     * Taken from the request, or the defaults when the request has none; swapContainer replaces
     * it.
     */
    var internalBannerOptions: InternalBannerOptions = mediationRequest.internalBannerOptions ?: InternalBannerOptions()
        private set

    /** Done once the first ad is in the view. */
    val loadedFuture: SettableFuture<Boolean> = SettableFuture.create()

    /** The banner the running refresh brings, or its failure. */
    var requestResultFuture: SettableFuture<BannerWrapper> = SettableFuture.create()
        private set

    /** Runs the refreshes: scheduled on the interval, or one at a time on a manual refresh. */
    var retryManager: RetryingTask? = null
        private set

    private var lifecycleListener: BannerLifecycleListener? = null
    private var bannerWrapper: BannerWrapper? = null
    private var sizeChangeListener: BannerWrapper.OnSizeChangeListener? = null

    fun getPlacementId() = placementId

    fun getAdWidth() = bannerWrapper?.adWidth ?: 0

    fun getAdHeight() = bannerWrapper?.adHeight ?: 0

    fun setOnSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
        sizeChangeListener = listener
        bannerWrapper?.setSizeChangeListener(listener)
    }

    fun show(activity: Activity, listener: BannerLifecycleListener) {
        lifecycleListener = listener
        listener.showBanner(this, activity)
        requestBanner(activity, mediationRequest)
    }

    /** Requests the placement; its display result puts the ad in this view. */
    fun requestBanner(activity: Activity, request: MediationRequest) {
        if (destroyed.get()) {
            return
        }
        Logger.debug("BannerView - requesting banner ${request.placementId} in ${activity.localClassName}")
        adRequester.requestAd(request, ::onDisplayResult, BannerErrorCallback(this), BannerAutoRetryFunction(this))
    }

    private fun onDisplayResult(result: DisplayResult, placementShow: PlacementShow, adDisplay: AdDisplay) {
        val wrapper = result.bannerWrapper
        // Failures and results without a banner are ignored here, so only a real banner reaches
        // the view.
        if (result.isSuccess && wrapper != null) {
            uiExecutor.execute {
                attach(wrapper)
                // startRefreshing runs only when set reports true, which ties the schedule to the
                // first attached ad rather than to every result.
                if (loadedFuture.set(true)) {
                    startRefreshing()
                }
            }
        }
    }

    fun onLoadError(error: BannerError) {
        Logger.debug("BannerView - banner $placementId failed to load: $error")
    }

    private fun attach(wrapper: BannerWrapper) {
        // An ad that arrives after destroy is released at once and never enters the view.
        if (destroyed.get()) {
            wrapper.destroyBanner(true)
            return
        }
        // The old network banner is released and the views removed before the new one is added, so
        // the layout holds at most one banner.
        bannerWrapper?.destroyBanner(false)
        removeAllViews()
        bannerWrapper = wrapper
        wrapper.setSizeChangeListener(sizeChangeListener)
        addView(wrapper.realBannerView, LayoutParams(wrapper.adWidth, wrapper.adHeight))
        wrapper.onBannerAttachedToView()
        lifecycleListener?.onBannerAdded(this)
    }

    private fun startRefreshing() {
        val interval = mediationRequest.bannerRefreshInterval
        // MANUAL wins over any interval; its one-shot task has zero delay and isn't started here.
        retryManager = if (internalBannerOptions.refreshMode == BannerOptions.RefreshMode.MANUAL) {
            OneShotRetryTask(BannerTask(this), RetryingTask.Backoff(0, 1, 0), scheduler)
        } else if (interval > 0) {
            // The interval is in seconds, so 30 gives a fixed 30000 ms delay for every run, and
            // retry() starts the schedule.
            val millis = TimeUnit.SECONDS.toMillis(interval.toLong())
            RetryingTask(BannerTask(this), RetryingTask.Backoff(millis, 1, millis), scheduler).also { it.retry() }
        } else {
            // Without MANUAL mode, an interval of 0 or less means the banner never refreshes.
            null
        }
    }

    /** Requests a new ad for the placement; a hidden banner waits for the next interval. */
    fun refresh() {
        if (destroyed.get()) {
            return
        }
        // A banner that isn't visible skips the request but still calls onRefreshDone, so an AUTO
        // schedule keeps running and resumes requesting once the banner is visible again.
        if (visibility != VISIBLE) {
            onRefreshDone()
            return
        }
        val refreshRequest = MediationRequest(mediationRequest).apply { isRefresh = true }
        // Kept so that destroy can cancel this copy as well as the original request.
        inFlightRefresh = refreshRequest
        val result = SettableFuture.create<BannerWrapper>()
        // Each refresh gets a new future, exposed as requestResultFuture, which the request
        // callback below completes.
        requestResultFuture = result
        result.addListener({ wrapper, _ ->
            uiExecutor.execute {
                if (wrapper != null) {
                    attach(wrapper)
                }
                // This runs whether or not a banner came, so a failed refresh still reschedules.
                onRefreshDone()
            }
        }, scheduler)
        adRequester.requestAd(refreshRequest, { displayResult, _, _ ->
            val wrapper = displayResult.bannerWrapper
            if (displayResult.isSuccess && wrapper != null) {
                result.set(wrapper)
            } else {
                // A failed display completes the future exceptionally, with the network's message
                // or "No banner".
                result.setException(IllegalStateException(displayResult.errorMessage ?: "No banner"))
            }
        }, BannerErrorHandler(this), BannerAutoRetryFunction(this))
    }

    /** The running refresh's request: a destroy cancels it with the banner's, so its result is not reported. */
    @Volatile
    private var inFlightRefresh: MediationRequest? = null

    private fun onRefreshDone() {
        retryManager?.let {
            it.resetState()
            // Only the interval task reschedules itself; a one-shot task just resets and waits for
            // its next trigger.
            if (it !is OneShotRetryTask && !destroyed.get()) {
                it.retry()
            }
        }
    }

    fun swapContainer(options: InternalBannerOptions, listener: BannerLifecycleListener): Boolean {
        // Without a foreground activity nothing changes and the method returns false.
        val activity = activityProvider.foregroundActivity ?: return false
        lifecycleListener?.removeBanner(this)
        internalBannerOptions = options
        lifecycleListener = listener
        // This undoes an earlier hide so refreshes request ads again; the refresh schedule from
        // the first load stays as it was.
        visibility = VISIBLE
        listener.showBanner(this, activity)
        return true
    }

    fun onViewsSwapped() {
        lifecycleListener?.onBannerAdded(this)
    }

    fun hide() {
        uiExecutor.execute {
            // GONE makes later refresh runs skip their requests without stopping the schedule.
            visibility = GONE
            lifecycleListener?.removeBanner(this)
        }
    }

    /** True when this call marks the banner for destruction. */
    fun prepareDestroy(): Boolean = waitingDestroy.compareAndSet(false, true)

    fun destroy() {
        // Set first, so refresh, requestBanner and a late attach on other threads stop before the
        // view is torn down.
        destroyed.set(true)
        mediationRequest.isCancelled = true
        inFlightRefresh?.isCancelled = true
        retryManager?.let {
            it.stopped = true
            // cancel(false) drops the next scheduled run without interrupting one that is already
            // running.
            it.scheduledRetry?.cancel(false)
        }
        uiExecutor.execute {
            lifecycleListener?.removeBanner(this)
            bannerWrapper?.destroyBanner(false)
            bannerWrapper = null
            removeAllViews()
        }
    }
}

/** A banner's refresh, as its retry manager runs it. */
class BannerTask(private val bannerView: BannerView) : Runnable {
    /**
     * Runs on the retry manager's scheduler; refresh posts its view changes to the UI executor.
     */
    override fun run() = bannerView.refresh()
}
