/*
 * Shows an already loaded Google Ad Manager interstitial on the current foreground activity and
 * reports problems through the shared AdDisplay event stream. A caller stores interstitialAd after
 * a load, then calls show(). show() checks availability and finds an activity on the calling
 * thread, then hands the actual display to uiExecutor. showAdOnActivity attaches the full-screen
 * callback, and adds the activity interceptor when ad transparency is on for interstitials, before
 * it shows the ad.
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
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import ad.mediation.ActivityResumeWatcher
import ad.mediation.AbstractAd
import java.util.concurrent.ExecutorService

internal class GAMCachedInterstitialAd(
    val networkInstanceId: String,
    private val context: Context,
    private val activityProvider: ActivityProvider,
    private val uiExecutor: ExecutorService,
    private val interstitialAdActivityInterceptor: ActivityResumeWatcher,
    private val adapter: GAMAdapter,
    val metadataProvider: GamMetadataInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {
    /**
     * Null until a load result is stored here; isAvailable and the show path both depend only on
     * this being non-null.
     */
    var interstitialAd: AdManagerInterstitialAd? = null

    private fun showAdOnActivity(activity: Activity) {
        // run yields Unit when the ad exists and null otherwise, so a null result means the field
        // was empty when the executor ran this task, and that case only logs.
        val showAdResult = interstitialAd?.run {

            if (adapter.isAdTransparencyEnabledFor(Constants.AdType.INTERSTITIAL)) {
                activityProvider.addActivityInterceptor(interstitialAdActivityInterceptor)
            }

            this.fullScreenContentCallback = CachedInterstitialCallback2(this@GAMCachedInterstitialAd)
            show(activity)
        }
        if (showAdResult == null) {
            Logger.error("GAMCachedInterstitialAd - Interstitial ad was not loaded")
        }
    }

    override val isAvailable: Boolean get() {
        return interstitialAd != null
    }

    override fun show(): AdDisplay {
        Logger.debug("GAMCachedInterstitialAd - show() called")
        val display = adDisplay
        if (!isAvailable) {
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // Without a foreground activity nothing is queued and an INTERNAL_ERROR result is sent
            // on the stream instead.
            activityProvider.getForegroundActivity()?.let { activity ->
                uiExecutor.execute { showAdOnActivity(activity) }
            }
                ?: display.displayEventStream.sendEvent(DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no activity to start showing the ad",
                        RequestFailure.INTERNAL
                    )
                ))
        }
        return display
    }
}
