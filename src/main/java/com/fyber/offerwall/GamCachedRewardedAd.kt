/*
 * Holds one loaded GAM rewarded ad and shows it on request. show always returns the shared
 * adDisplay. When no ad is loaded, or no foreground activity exists, it instead reports NOT_READY
 * or an internal error on the display stream. Otherwise the actual show is posted to uiExecutor,
 * where an AdMobRewardedCallback receives the full-screen events.
 */
package com.fyber.offerwall

import android.app.Activity
import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.gam.GAMAdapter
import com.google.android.gms.ads.rewarded.RewardedAd
import ad.mediation.ActivityResumeWatcher
import ad.mediation.AbstractAd
import java.util.concurrent.ExecutorService

internal class GamCachedRewardedAd(
    val networkInstanceId: String,
    private val context: Context,
    private val activityProvider: ActivityProvider,
    private val uiExecutor: ExecutorService,
    private val rewardedAdActivityInterceptor: ActivityResumeWatcher,
    private val adapter: GAMAdapter,
    val metadataProvider: GamMetadataInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {
    /**
     * Stays null until it is assigned from outside, and isAvailable depends only on this field.
     */
    var rewardedAd: RewardedAd? = null

    override val isAvailable get() = rewardedAd != null

    override fun show(): AdDisplay {
        Logger.debug("GAMCachedRewardedAd - show() called")
        return adDisplay.also {
            if (isAvailable) {
                // The activity is captured on the calling thread, but the show itself runs later
                // on uiExecutor.
                activityProvider.foregroundActivity?.let { activity ->
                    uiExecutor.execute {
                        showRewardedAd(activity)
                    }
                } ?: it.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            } else {
                it.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }
    }

    /**
     * rewardedAd is checked again because it can be cleared between show() and the execution of
     * this task; in that case only an error is logged and no display event is sent.
     */
    private fun showRewardedAd(activity: Activity) {
        rewardedAd?.let { rewardedAd ->
            if (adapter.isAdTransparencyEnabledFor(Constants.AdType.REWARDED)) {
                // The interceptor is added only when ad transparency is enabled for rewarded ads.
                activityProvider.addActivityInterceptor(rewardedAdActivityInterceptor)
            }

            // The same callback object serves as both the full-screen content callback and the
            // reward listener passed to show.
            val callback = AdMobRewardedCallback(this)
            rewardedAd.fullScreenContentCallback = callback
            rewardedAd.show(activity, callback)
        } ?: run {
            Logger.error("GAMCachedRewardedAd - Rewarded ad was not loaded")
        }
    }
}
