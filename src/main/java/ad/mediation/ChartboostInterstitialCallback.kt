/*
 * Turns Chartboost interstitial SDK events into changes on the cached ad. A load event settles its
 * fetch result with either the loaded ad or a mapped failure. A show event becomes an impression
 * or a display error on the display stream. Dismiss and click go to the matching cached-ad
 * handlers, and impression-recorded and requested-to-show events are ignored.
 */
package ad.mediation

import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class ChartboostInterstitialCallback(val cachedAd: ChartboostCachedInterstitial) :
    InterstitialCallback {

    override fun onAdDismiss(event: DismissEvent) {
        cachedAd.onClose()
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        // A non-null CacheError means the load failed, so the mapped FetchFailure becomes the
        // fetch outcome instead of the ad.
        if (error != null) {
            val request = ChartboostErrorMapper.toFetchResult(error)
            Logger.debug("ChartboostInterstitialCachedAd - onLoadError() called")
            cachedAd.fetchResult.set(DisplayableFetchResult(request.fetchFailure))
        } else {
            val interstitial = event.ad as Interstitial
            Logger.debug("ChartboostInterstitialCachedAd - onLoad() called")
            // The interstitial is stored before the fetch result is set, so whatever the result
            // releases can show it at once.
            cachedAd.interstitial = interstitial
            cachedAd.fetchResult.set(DisplayableFetchResult(cachedAd))
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
    }

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error == null) {
            cachedAd.onImpression()
        } else {
            val displayFailure = CachedAdListener(ChartboostErrorMapper.toDisplayError(error))

            Logger.debug("ChartboostInterstitialCachedAd - onShowError() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayFailure.displayError))
        }
    }

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        cachedAd.onClick()
    }
}
