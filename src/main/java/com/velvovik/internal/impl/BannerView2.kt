/*
 * Hosts one banner ad inside a `ViewGroup` and runs its load and refresh cycle. `requestNextAd`
 * posts a manager task to a background thread. The result comes back through `showContent`, which
 * rebinds the content and posts `onBannerReady` to the main thread. `onBannerReady` shows the ad,
 * resets the refresh countdown and calls `updateRefreshJob`. Visibility callbacks also call
 * `updateRefreshJob`, which starts or cancels the `RefreshChecker`. Each check decrements
 * `refreshCountdown` and starts a new load when it runs out. State such as `content`, `loading`,
 * `loadPending` and the countdown is touched from both the main and background threads.
 */
package com.velvovik.internal.impl

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ads.core.AdError2
import ads.core.AdInfo2
import ads.core.AdManager
import ads.core.AdSize2
import ads.core.AdType
import ads.core.AdViewListener
import mediation.BannerAd
import mediation.AdManagerBuilder
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.content.AdContent
import com.velvovik.internal.lastpagead.LastPageAd
import com.velvovik.internal.mediation.MediationAdView
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.RepeatingTask
import com.velvovik.sdk.base.Threads
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

@Suppress("LeakingThis")
@SuppressLint("ViewConstructor")
internal open class BannerView2(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ViewGroup(context, attrs, defStyleAttr),
    MediationAdView {

    /**
     * Set by `showContent` and cleared in `onBannerReady`. `isAdAvailable` counts it, so a banner
     * still on its way to the main thread counts as available.
     */
    private val loadPending = AtomicBoolean(false)
    /**
     * True from `requestNextAd` until `onBannerReady`, `reportError`, `onAgentAdFinished` or
     * `destroy` clears it. `loadAdIfIdle` refuses to start a second load while it is set.
     */
    private var loading = false
    private var refreshJob: CancellableTask? = null

    /**
     * Set when the countdown expires on a leaderboard-sized view. In that case the reload is
     * deferred until `updateRefreshJob` sees the view hidden.
     */
    private var refreshPending = false

    /**
     * Remaining refresh checks, with -1 meaning none scheduled. `tryRefresh` decrements it, and a
     * value below 0 triggers a load.
     */
    private var refreshCountdown = -1
    private val refreshChecker: RefreshChecker

    private var content: AdContent? = null
    private var windowVisible = true

    /**
     * The default comes from the shared settings' load mode.
     */
    open var isAutoloadEnabled: Boolean = AdManagerBuilder.settings.loadMode != 5

    private var sizeOrNull: AdSize2? = null
    /**
     * A different size releases the current content and reloads if autoload is on. Setting the
     * same size only loads when nothing is shown or pending.
     */
    open var size: AdSize2
        get() = sizeOrNull ?: AdSize2.banner
        set(value) {
            val sizeChanged = size != value
            sizeOrNull = value

            if (sizeChanged) {
                releaseContent(1001, isAutoloadEnabled)
            } else if (!isAdAvailable() && isAutoloadEnabled) {
                if (CoreServices.isDebugMode()) {
                    log("Try load ad after Size changed")
                }
                loadAdIfIdle()
            }
        }

    private var refreshIntervalSeconds = -1
    open var refreshInterval: Int
        get() = if (refreshIntervalSeconds < 0) AdManagerBuilder.settings.bannerRefreshInterval else refreshIntervalSeconds
        set(value) {
            // Values below 6 are stored as 0: for example, 5 becomes 0 and 6 stays 6. After any
            // set, the getter stops falling back to the shared settings. The branch below tests
            // the argument, so only an explicit 0 cancels the job.
            refreshIntervalSeconds = if (value < 6) 0 else value
            if (value == 0) {
                refreshJob?.cancel()
                refreshJob = null
            } else {
                refreshCountdown = refreshIntervalSeconds
            }
        }

    private var managerImpl: AdsManagerImpl? = null

    /**
     * Lazily falls back to the global manager. Anything that is not an `AdsManagerImpl` leaves
     * this null.
     */
    open var manager: AdManager?
        get() {
            if (managerImpl == null) {
                managerImpl = AdManagerBuilder.manager as? AdsManagerImpl
            }
            return managerImpl
        }
        set(value) {
            if (managerImpl != value) {
                managerImpl = value as? AdsManagerImpl

                if (managerImpl != null && !isAdAvailable() && isAutoloadEnabled) {
                    if (CoreServices.isDebugMode()) {
                        log("Try load ad after Mediation manager changed")
                    }
                    loadAdIfIdle()
                }
            }
        }

    var gravity = Gravity.CENTER
        set(value) {
            field = value
            requestLayout()
        }

    open var adListener: AdViewListener? = null

    /**
     * Mapping of the styled size attribute: 2 is banner, 3 is adaptive (banner in the layout
     * editor), 4 is full banner, 5 is leaderboard and 1 is adaptive. A value of 0 or anything
     * unknown leaves the size null, so the getter returns banner.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView, defStyleAttr, 0)
            val sizeType = typedArray.getInt(R.styleable.BannerView_size, 0)
            typedArray.recycle()
            if (sizeType != 0) {
                sizeOrNull = when (sizeType) {
                    2 -> AdSize2.banner
                    3 -> if (isInEditMode) {
                        AdSize2.banner
                    } else AdSize2.getAdaptiveBanner(context)
                    4 -> AdSize2.fullBanner
                    5 -> AdSize2.leaderboard
                    1 -> AdSize2.getAdaptiveBanner(context)
                    else -> null
                }
            }
        }

        refreshChecker = RefreshChecker(WeakReference(this))

        // In the layout editor, a placeholder `TextView` is added. Full-width sizes take the
        // screen width.
        if (isInEditMode) {
            val view = TextView(context)
            view.setBackgroundColor(Color.rgb(0, 196, 147))
            view.setTextColor(Color.BLACK)
            view.text = "CAS Banner View"
            view.gravity = Gravity.CENTER

            val defSize = sizeOrNull ?: AdSize2.banner
            val width = if (defSize.isFullWidth()) {
                context.resources.displayMetrics.widthPixels
            } else {
                defSize.getWidthPx(context)
            }
            val height = defSize.getHeightPx(context)
            addView(view, width, height)
        }
    }

    /**
     * Assigns the field directly and skips the setter, so construction never triggers a load.
     */
    constructor(context: Context, manager: AdManager?) : this(context, null, 0) {
        managerImpl = manager as? AdsManagerImpl
    }

    /**
     * Alpha changes are ignored, and only a warning is logged.
     */
    override fun setAlpha(alpha: Float) {
        Log.w(TAG, "The Banner Ad View does not support changing alpha")
    }

    private fun log(message: String) {
        Log.v(TAG, "BannerView$size $message")
    }

    open fun isAdAvailable(): Boolean {
        return content != null || loadPending.get()
    }

    /**
     * `requestNextAd` returns -1 when a request was posted, and an error code otherwise. The code
     * 1002 also logs a warning before the error is reported.
     */
    open fun loadAd() {
        val result = requestNextAd()
        if (result > -1) {
            if (result == 1002) {
                Log.w(TAG, "BannerView Load ad ignored because CAS are not initialized yet")
            }
            reportError(AdError2(result))
        }
    }

    /**
     * Posts a failure to the listener only when no content is shown. A failed refresh therefore
     * keeps the current banner silently.
     */
    fun reportError(error: AdError2) {
        loading = false
        if (content == null) {
            Threads.postOnMain(AdResultTask(error = error))
        }
    }

    /**
     * Positions the single child by gravity. Example: CENTER_HORIZONTAL with l=0, r=400, no
     * padding and a 320-pixel-wide child gives `childLeft` = 40. BOTTOM with a 100-pixel-tall view
     * and a 50-pixel-tall child gives `childTop` = 50 plus top padding.
     */
    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0)
        if (child == null || child.visibility == View.GONE) {
            return
        }

        val width = child.measuredWidth
        val height = child.measuredHeight
        var childLeft: Int
        var childTop: Int

        when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> childTop = paddingTop + b - t - height
            Gravity.CENTER_VERTICAL -> {
                val availableSpace = b - t - height
                childTop = max(0, availableSpace) / 2 + paddingTop
            }
            else -> childTop = paddingTop
        }
        when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.RIGHT -> childLeft = r - l - width
            Gravity.CENTER_HORIZONTAL -> {
                childLeft = paddingLeft
                val availableSpace = r - l - childLeft - paddingRight - width
                childLeft += max(0, availableSpace) / 2
            }
            else -> childLeft = paddingLeft
        }

        child.layout(childLeft, childTop, childLeft + width, childTop + height)
    }

    /**
     * With no visible child, the view reserves the ad size's pixel dimensions. `resolveSize` then
     * fits the result to the parent's spec.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int
        val height: Int
        val child = getChildAt(0)
        if (child == null || child.visibility == View.GONE) {
            val adSize = size
            width = adSize.getWidthPx(context)
            height = adSize.getHeightPx(context)
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            width = child.measuredWidth
            height = child.measuredHeight
        }

        val maxWidth = max(width, suggestedMinimumWidth)
        val maxHeight = max(height, suggestedMinimumHeight)

        setMeasuredDimension(
            resolveSize(maxWidth, widthMeasureSpec),
            resolveSize(maxHeight, heightMeasureSpec)
        )
    }

    final override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateRefreshJob()
    }

    /**
     * Window visibility is recorded here because `updateRefreshJob` combines it with `isShown`.
     */
    final override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        windowVisible = visibility == VISIBLE
        updateRefreshJob()
    }

    /**
     * Runs when no load was pending, or when the agent is not a `LastPageAd`. A `LastPageAd`
     * arriving while another result is pending is dropped. The previous content's view and events
     * are unbound before the new content is bound.
     */
    @WorkerThread
    fun showContent(content: AdContent) {
        if (!loadPending.getAndSet(true) || content.agent !is LastPageAd) {
            this.content?.apply {
                setView(null)
                setEvents(null)
            }

            content.setView(this)
            content.setEvents(this)
            Threads.postOnMain { onBannerReady(content) }
        }
    }

    override fun onAdClicked() {
        adListener?.onAdClicked(this as BannerAd)
    }

    override fun onAdImpression(ad: AdInfo2) {
        adListener?.onAdImpression(this as BannerAd, ad)
    }

    /**
     * Posts an empty result task. Its run re-applies the current content through `onBannerReady`,
     * which shows it again and resets the countdown.
     */
    override fun onAgentAdClosed(agent: MediationAgent) {
        if (agent == content?.agent) {
            Threads.postOnMain(AdResultTask())
        }
    }

    /**
     * Clears the finished agent's listener and releases the content, reloading only when autoload
     * is on.
     */
    override fun onAgentAdFinished(agent: MediationAgent) {
        loading = false

        agent.log("The ad has ended, the next ad is loading.")
        agent.loadListener = null

        releaseContent(1001, isAutoloadEnabled)
    }

    /**
     * Cancels any refresh job before loading, so a tick cannot start a second load. Returns 1002
     * when no `AdsManagerImpl` is available.
     */
    fun requestNextAd(): Int {
        val manager = manager as? AdsManagerImpl ?: return 1002
        refreshJob?.cancel()
        refreshJob = null

        loading = true
        if (CoreServices.isDebugMode()) {
            log("Load next ad")
        }

        val previous = content
        Threads.postOnBackground(manager.ManagerTask(11, this, previous))
        return -1
    }

    /**
     * Clears `content` immediately, so `isAdAvailable` and new loads see the view as empty. The
     * old content is destroyed on the main thread, where the task either reloads or reports the
     * error.
     */
    @WorkerThread
    private fun releaseContent(code: Int, reload: Boolean) {
        val previous = content
        if (previous != null) {
            content = null
            Threads.postOnMain(AdResultTask(previous, AdError2(code), reload))
        } else if (reload) {
            if (CoreServices.isDebugMode()) {
                log("Try load ad after current ad destroyed")
            }
            loadAdIfIdle()
        }
    }

    private fun loadAdIfIdle() {
        if (loading) {
            if (CoreServices.isDebugMode()) {
                log("Already loading")
            }
        } else {
            requestNextAd()
        }
    }

    @MainThread
    private fun onBannerReady(content: AdContent) {
        loadPending.set(false)
        if (this.content != content) {
            this.content?.apply {
                detachView(this@BannerView2)
                destroy()
            }
            this.content = content
        }

        loading = false
        refreshPending = false
        content.show()

        // Example: an interval of 30 sets the countdown to 30, so a reload waits for that many
        // refresh checks.
        if (refreshInterval > 0) {
            refreshCountdown = refreshInterval
            if (CoreServices.isDebugMode()) {
                log("The ad refresh interval has been reset")
            }
        }
        // Listener exceptions are caught so that `updateRefreshJob` still runs.
        try {
            adListener?.onLoaded(this as BannerAd, content.agent)
        } catch (e: Throwable) {
            ErrorLogger.logError(e, "BannerView On Banner ready: ", TAG, e)
        }
        updateRefreshJob()
    }

    @MainThread
    private fun updateRefreshJob() {
        if (!windowVisible || !isShown) {
            refreshJob?.cancel()
            refreshJob = null
            content?.detachView(this)

            if (refreshPending && refreshInterval > 0 && content?.isImpressed() == true) {
                refreshPending = false
                if (CoreServices.isDebugMode()) {
                    log("Try load new ad on hidden")
                }
                loadAdIfIdle()
            }
            return
        }
        val manager = manager
        val content = content
        // With banner placement disabled, a new request is made instead of scheduling a refresh.
        if (manager != null && !manager.isPlacementEnabled(AdType.Banner)) {
            if (isAutoloadEnabled) {
                requestNextAd()
            }
        } else if (content != null && content.canShowIn(this)) {
            // Refresh needs an interval of at least 5 and an impressed ad. Otherwise no job runs.
            if (refreshInterval < 5 || !content.isImpressed()) {
                refreshJob?.cancel()
                refreshJob = null
                return
            }

            val job = refreshJob
            if (job == null || !job.isActive()) {
                // A countdown already below 0 means the refresh came due while the view was
                // hidden, so the load starts at once instead of after another 1000 ms wait.
                if (refreshCountdown < 0) {
                    if (CoreServices.isDebugMode()) {
                        log("Refresh job restored but impression already done.")
                    }
                    loadAdIfIdle()
                } else {
                    refreshJob = Threads.postOnBackgroundDelayed(1000, refreshChecker)
                }
            }
        } else if (isAutoloadEnabled) {
            if (CoreServices.isDebugMode()) {
                log("Try load ad after container view presented but Ad not ready")
            }
            loadAdIfIdle()
        }
    }

    /**
     * Hides the view and drops the content. `loadPending` is not reset here.
     */
    open fun destroy() {
        visibility = View.GONE
        refreshJob?.cancel()
        refreshJob = null
        loading = false

        val content = content
        if (content != null) {
            this.content = null
            content.detachView(this)
            content.destroy()
        }
    }

    // Holds the view weakly so a scheduled refresh does not keep it alive.
    private class RefreshChecker(private val refreshViewRef: WeakReference<BannerView2>) :
        RepeatingTask() {

        /**
         * Returns false once the view has been collected.
         */
        override fun invoke(): Boolean {
            return refreshViewRef.get()?.let { tryRefresh(it) } ?: false
        }

    }

    /**
     * Serves three cases. An error with reload requests the next ad, and an error without reload
     * reports the failure. No error re-applies whatever content is current when the task runs.
     */
    private inner class AdResultTask(
        private val content: AdContent? = null,
        private val error: AdError2? = null,
        private val reload: Boolean = false
    ) : Runnable {

        override fun run() {
            content?.apply {
                detachView(this@BannerView2)
                destroy()
            }
            if (error != null) {
                if (reload) {
                    requestNextAd()
                } else {
                    adListener?.onFailed(this@BannerView2 as BannerAd, error)
                }
                return
            }
            getContent(this@BannerView2)?.let { applyContent(this@BannerView2, it) }
        }
    }

    private companion object {

        const val TAG = "CAS.AI"

        fun applyContent(view: BannerView2, content: AdContent) {
            view.onBannerReady(content)
        }

        fun getContent(view: BannerView2): AdContent? {
            return view.content
        }

        /**
         * Each `return false` path logs that the job was canceled. The countdown is decremented
         * only while the content reports not displayed. Example: starting from 30, the 31st such
         * call brings it to -1 and triggers the load, or defers it for a leaderboard.
         */
        fun tryRefresh(view: BannerView2): Boolean {
            // When ads are disabled, returns true without touching the countdown.
            if (CoreServices.isAdsDisabled()) return true
            if (view.manager?.isPlacementEnabled(AdType.Banner) == false) {
                if (CoreServices.isDebugMode()) {
                    view.log("Refresh ad job canceled: Banner manager is disabled")
                }
                // Releases with reload, so the task posted to the main thread requests the next
                // ad.
                view.releaseContent(1002, true)
                return false
            }
            val content = getContent(view)
            if (content == null) {
                if (CoreServices.isDebugMode()) {
                    view.log("Refresh ad job canceled: Banner ad wrapper is lost")
                }
                return false
            }

            if (!content.isDisplayed()) {
                if (view.refreshInterval < 5) {
                    if (CoreServices.isDebugMode()) {
                        view.log("Refresh ad job canceled by user configuration")
                    }
                    return false
                }

                view.refreshCountdown--
                if (view.refreshCountdown < 0) {
                    if (view.size == AdSize2.leaderboard) {
                        view.refreshPending = true
                    } else {
                        view.loadAdIfIdle()
                    }
                    return false
                }
            }

            return true
        }
    }
}
