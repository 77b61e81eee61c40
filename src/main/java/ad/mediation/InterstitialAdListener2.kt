/*
 * Bridges InMobi interstitial callbacks to the mediation layer. Load outcomes complete the fetch
 * future, with either the cached ad wrapper or a mapped failure. Show-time events go to the
 * wrapper's AdDisplay: impressions and display failures to its display stream, clicks to its click
 * stream, and closes and billable impressions to their listeners. Each log line starts with the
 * wrapper's logPrefix so events can be traced to one ad.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InterstitialAdListener2(
    val interstitialAd: InMobiCachedInterstitialAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) :

    InterstitialAdEventListener() {
    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any?, Any?>) {
        Logger.debug("${interstitialAd.logPrefix} - onClick() triggered")
        // Click events are streamed rather than set once, so repeated clicks each produce an
        // event.
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${interstitialAd.logPrefix} - onClose() triggered")
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${interstitialAd.logPrefix} - onShowError() triggered.")
        // A display failure goes down the same display stream as a successful show, as an internal
        // error, so consumers see exactly one outcome per show.
        val info =
            DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Ad Failed to Show", RequestFailure.INTERNAL)

        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult(info))
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${interstitialAd.logPrefix} - onImpression() triggered")
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
        Logger.debug("${interstitialAd.logPrefix} - onFetchError() triggered - ${inMobiAdRequestStatus.statusCode} - ${inMobiAdRequestStatus.message}.")
        // The InMobi status is converted by InMobiErrorMapper, so callers waiting on the future
        // get a FetchFailure instead of an exception.
        fetchResult.set(DisplayableFetchResult(InMobiErrorMapper.toFetchFailure(inMobiAdRequestStatus)))
    }

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${interstitialAd.logPrefix} - onLoad() triggered")
        // On success the future carries the cached ad itself, which is what later receives the
        // display callbacks above.
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
        // This is separate from onAdDisplayed: it marks the billable impression, while
        // onAdDisplayed reports display success.
        interstitialAd.adDisplay.billableImpressionListener.set(true)
    }

}
