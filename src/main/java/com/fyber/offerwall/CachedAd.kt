/*
 * Wraps a loaded AdMob rewarded ad so it can be shown through the shared AdDisplay. The ad counts
 * as available only once the rewardedAd field has been assigned. show() looks up the foreground
 * activity and hands the real display to the UI executor, or reports NOT_READY or an internal
 * error on the display event stream. On the UI thread, showOnActivity registers the resume watcher
 * when ad transparency is on and attaches a RewardedAdCallback before calling the AdMob show.
 */
package com.fyber.offerwall

import android.app.Activity
import android.content.Context

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.admob.AdMobAdapter
import com.google.android.gms.ads.rewarded.RewardedAd

import java.util.concurrent.ExecutorService

import ad.mediation.ActivityResumeWatcher
import ad.mediation.AbstractAd

internal class AdMobCachedRewardedAd(
    private val networkInstanceId: String,
    private val context: Context,
    private val activityProvider: ActivityProvider,
    private val uiExecutor: ExecutorService,
    private val rewardedAdActivityInterceptor: ActivityResumeWatcher,
    private val adapter: AdMobAdapter,
    metadataProvider: AdMobInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {

    /**
     * Null until a load assigns it; isAvailable is exactly this null check.
     */
    var rewardedAd: RewardedAd? = null

    private fun showOnActivity(activity: Activity) {
        rewardedAd?.apply {
            if (adapter.isAdTransparencyEnabledFor(Constants.AdType.REWARDED)) {
                activityProvider.addActivityInterceptor(rewardedAdActivityInterceptor)
            }

            val adCallback = RewardedAdCallback(this@AdMobCachedRewardedAd)
            // The same callback object serves as the full-screen content callback and as the
            // reward listener passed to show, so both are attached before show is called.
            fullScreenContentCallback = adCallback
            show(activity, adCallback)
        } ?: Logger.error("AdMobCachedRewardedAd - Rewarded ad was not loaded")
    }

    override val isAvailable: Boolean get() {
        return rewardedAd != null
    }

    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedRewardedAd - show() called")
        val display = adDisplay
        if (isAvailable) {
            val activity = activityProvider.foregroundActivity
            if (activity != null) {
                // The activity is looked up on the caller's thread, but the display runs later on
                // the UI executor, while the AdDisplay is returned at once so callers get results
                // as events.
                uiExecutor.execute { showOnActivity(activity) }
            } else {
                display.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            }
        } else {
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }

        return display
    }
}
