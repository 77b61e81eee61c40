/*
 * Forwards the full-screen events of a cached AdMob interstitial to its ad display. Show and show
 * failure go to the display stream, the impression to the billable impression listener, a click to
 * the click stream and dismissal to the close listener.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class CachedInterstitialCallback(
    private val cachedAd: AdMobCachedInterstitialAd
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // A show failure is reported as an internal error that carries the SDK's message.
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.message, RequestFailure.INTERNAL)))
    }

    override fun onAdImpression() {
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissedFullScreenContent() {
        cachedAd.adDisplay.closeListener.set(true)
    }
}
