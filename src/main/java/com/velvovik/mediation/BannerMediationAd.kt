/*
 * Keeps a banner unit's chosen size and turns it into view layout parameters. The size setter also
 * records in sizeId which of three standard sizes findLargestFit matched. initManager copies the
 * manager's adSize into size, so sizeId follows it. The ad counts as cached only once view exists,
 * and destroy detaches a View target from its parent.
 */
package com.velvovik.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ads.core.AdSize2
import com.velvovik.internal.mediation.MediationUnitRegistry
import java.util.concurrent.atomic.AtomicBoolean

abstract class BannerMediationAd @JvmOverloads constructor(
    placementId: String,
    var refreshable: Boolean = true
) : MediationAgent(placementId) {

    /**
     * -1 means no known size matched, so createLayoutParams uses size itself.
     */
    var sizeId = -1
    internal var refreshPaused = AtomicBoolean(false)

    var size = AdSize2.leaderboard
        set(value) {
            field = value

            // Example: if the largest fit is AdSize2.banner, sizeId becomes 0, and
            // createLayoutParams sizes from banner rather than from the exact value.
            sizeId = when (value.findLargestFit()) {
                AdSize2.banner -> 0
                AdSize2.leaderboard -> 1
                AdSize2.mediumRectangle -> 2
                else -> -1
            }
        }

    /**
     * Loaded ad view, removed from its parent on destroy.
     */
    abstract val view: View?

    @MainThread
    open fun pause() {}

    @MainThread
    open fun resume() {}

    @WorkerThread
    open fun impressionComplete() {}

    fun setRefreshTimerPause(paused: Boolean) = refreshPaused.set(paused)

    fun createLayoutParams(): ViewGroup.LayoutParams {
        val size = when (sizeId) {
            0 -> AdSize2.banner
            1 -> AdSize2.leaderboard
            2 -> AdSize2.mediumRectangle
            else -> this.size
        }
        return ViewGroup.LayoutParams(size.getWidthPx(context), size.getHeightPx(context))
    }

    fun createWrapContentParams(): ViewGroup.LayoutParams {
        return createLayoutParams()
    }

    fun createAdaptiveLayout(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            size.getWidthPx(context),
            if (size.height > 250)
                AdSize2.banner.getHeightPx(context)
            else size.getHeightPx(context)
        )
    }

    override fun showAd(activity: Activity) {}

    override fun onAdShown() {}

    override fun onAdClosed() {}

    /**
     * A banner show failure is reported as a load failure with code 0 and the normal background
     * post.
     */
    final override fun showFailed(error: String) {
        onAdFailedToLoad(error, 0, -1)
    }

    @WorkerThread
    override fun isAdCached(): Boolean {
        return super.isAdCached() && view != null
    }

    @MainThread
    override fun onDestroyMainThread(target: Any) {
        if (target is View) {
            val parent = target.parent
            if (parent is ViewGroup) {
                parent.removeView(target)
                log("View removed from parent on Destroy")
            }
        }
    }

    final override fun initManager(
        manager: MediationUnitRegistry,
        cpm: Double,
        netInfo: NetworkInfo
    ) {
        super.initManager(manager, cpm, netInfo)
        // Runs after super, and the assignment goes through the setter, so sizeId is updated too.
        manager.adSize?.let {
            size = it
        }
    }
}
