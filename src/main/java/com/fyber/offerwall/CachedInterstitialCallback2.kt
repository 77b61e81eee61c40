/*
 * Translates Google Mobile Ads full-screen callbacks into signals on the cached ad's display
 * object. A successful show sends DisplayResult.SUCCESS and requests metadata, a failed show sends
 * an internal error, and impressions, clicks and dismissals each set or send their own signal.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Full-screen callback for an interstitial held in a GAMCachedInterstitialAd.
 */
internal class CachedInterstitialCallback2(private val cachedAd: GAMCachedInterstitialAd) :
  FullScreenContentCallback() {
    /** Once shown, the ad's metadata is asked of the interceptor; it answers when it has read it. */
    override fun onAdShowedFullScreenContent() {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        cachedAd.metadataProvider.getMetadataForInstance(Constants.AdType.INTERSTITIAL, cachedAd.networkInstanceId,
            object : MetadataStore.MetadataCallback {
                override fun onSuccess(report: MetadataReport) {
                    // The metadata listener gets a Result either way: success with the report, or
                    // failure with the MissingMetadataException.
                    cachedAd.adDisplay.reportAdMetadataListener.set(Result.success(report))
                }

                override fun onError(error: MissingMetadataException) {
                    cachedAd.adDisplay.reportAdMetadataListener.set(Result.failure(error))
                }
            })
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // The failure is mapped to INTERNAL_ERROR and RequestFailure.INTERNAL, keeping only the
        // AdError's message.
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.message, RequestFailure.INTERNAL)))
    }

    override fun onAdImpression() {
        // The billable impression is a separate signal from the display success sent on show.
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissedFullScreenContent() {
        cachedAd.adDisplay.closeListener.set(true)
    }
}
