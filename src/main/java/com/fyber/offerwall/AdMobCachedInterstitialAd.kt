/*
 * Shows a cached Google Mobile Ads interstitial and reports the outcome through the AdDisplay
 * passed to the constructor. show() checks that an ad is held and that a foreground activity
 * exists, sending NOT_READY or an internal error on the display event stream if not, and otherwise
 * queues the real show on the UI executor. On that thread the ad gets a CachedInterstitialCallback
 * bound to this object, with the activity interceptor registered first when ad transparency is on
 * for interstitials. The interstitialAd field must be set from outside before show() can succeed.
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import ad.mediation.AbstractAd
import ad.mediation.ActivityResumeWatcher
import java.util.concurrent.ExecutorService

class AdMobCachedInterstitialAd(
    val networkInstanceId: String,
    val context: Context,
    val activityProvider: ActivityProvider,
    val uiExecutor: ExecutorService,
    val interstitialAdActivityInterceptor: ActivityResumeWatcher,
    val adapter: AdMobAdapter,
    metadataProvider: AdMobInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {
    /**
     * Set from outside once an ad has loaded; null means there is nothing to show, and it is the
     * only thing isAvailable checks.
     */
    var interstitialAd: InterstitialAd? = null

    override val isAvailable: Boolean get() {
        return interstitialAd != null
    }

    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedInterstitialAd - show() called")
        val activeAdDisplay = adDisplay
        if (isAvailable) {
            // The activity is looked up on the calling thread and captured by the runnable, so the
            // ad opens on whichever activity was in the foreground when show() ran.
            val foregroundActivity: Activity? = activityProvider.getForegroundActivity()
            if (foregroundActivity != null) {
                uiExecutor.execute(Runnable { showOnUiThread(foregroundActivity) })
            } else {
                activeAdDisplay.displayEventStream.sendEvent(DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no activity to start showing the ad",
                        RequestFailure.INTERNAL
                    )
                )
                )
            }
        } else {
            activeAdDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        // The same AdDisplay is returned in every branch, so callers learn the result from its
        // event stream, not from the return value.
        return activeAdDisplay
    }

    private fun showOnUiThread(activity: Activity) {
        val rawInterstitialAd: InterstitialAd?
        rawInterstitialAd = interstitialAd
        if (rawInterstitialAd != null) {
            if (adapter.isAdTransparencyEnabledFor(Constants.AdType.INTERSTITIAL)) {
                // Added before the ad's show() call, and only when ad transparency is enabled for
                // the interstitial ad type.
                activityProvider.addActivityInterceptor(interstitialAdActivityInterceptor)
            }
            // The callback is attached before show() so full-screen events raised during the show
            // reach it.
            rawInterstitialAd.setFullScreenContentCallback(CachedInterstitialCallback(this))
            rawInterstitialAd.show(activity)
        } else {
            Logger.error("AdMobCachedInterstitialAd - Interstitial ad was not loaded")
        }
    }
}
