/*
 * Serves as the base for Chartboost fullscreen placements: subclasses supply only the Ad object,
 * and this class handles caching, showing, disposal and callback mapping. requestAd replaces the
 * held ad with a new one from createAd. showAd shows it only when an ad is held and cached, and
 * otherwise reports not ready. A recorded impression sets the creative id and reports the ad
 * shown, a dismiss reports it closed, and a show error reports a failed show.
 */
package com.velvovik.adapters.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.DismissibleAdCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.velvovik.mediation.MediationAgent

abstract class ChartboostFullscreenAdapter(location: String)
    : MediationAgent(location), DismissibleAdCallback {

    private var ad: Ad? = null

    protected abstract fun createAd(): Ad

    override fun requestAd() {
        val newAd = createAd()
        ad = newAd
        if (newAd.isCached()) {
            onAdLoaded()
        } else {
            newAd.cache()
        }
    }

    final override fun showAd(activity: Activity) {
        val interstitial = ad
        if (interstitial != null && interstitial.isCached()) {
            interstitial.show()
        } else {
            onAdNotReadyToShow()
        }
    }

    final override fun isAdCached(): Boolean {
        // The ad counts as cached only when the base class agrees and an ad is still held, so this
        // returns false after disposeAd.
        return super.isAdCached() && ad != null
    }

    final override fun disposeAd() {
        super.disposeAd()
        ad?.clearCache()
        ad = null
    }

    final override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        reportCacheError(error)
    }

    final override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        if (error == null) {
            onAdClicked()
        }else warning("Ad click failed: " + error.code.name)
    }

    final override fun onAdDismiss(dismissEvent: DismissEvent) {
        onAdClosed()
    }

    /**
     * A successful show reports nothing here; onImpressionRecorded is what reports onAdShown.
     */
    final override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null) {
            showFailed("${error.code.name} ${error.exception}")
        }
    }

    final override fun onAdRequestedToShow(event: ShowEvent) = Unit

    final override fun onImpressionRecorded(event: ImpressionEvent) {
        creativeIdentifier = event.adID
        onAdShown()
    }
}
