/*
 * Turns APS interstitial callbacks into the adapter's own signals: a load or a failure settles the
 * adapter's fetchFuture, and open, click, video completion and close feed the adapter's AdDisplay.
 * Subclasses only fix the adapter type, and the view argument of each callback is never read.
 */
package com.fyber.offerwall

import android.view.View
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Brings the APS full-screen ad's load to its adapter's fetch future, and its display events to the
 * adapter's AdDisplay.
 */
abstract class AmazonInterstitialListenerBase<AdAdapter : ApsInterstitialAdapter>(
    private val adAdapter: AdAdapter
) : DTBAdInterstitialListener {
    override fun onAdLoaded(view: View?) {
        // A successful load hands the adapter itself over as the displayable fetch result.
        adAdapter.fetchFuture.set(DisplayableFetchResult(adAdapter))
    }

    override fun onAdFailed(view: View?) {
        // Any failure is reported as NO_FILL; with an adapter named Foo the message reads "Foo -
        // no ad for the bid".
        adAdapter.fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "${adAdapter.getAdapterName()} - no ad for the bid")))
    }

    override fun onAdOpen(view: View?) {
        adAdapter.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdClicked(view: View?) {
        adAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onVideoCompleted(view: View?) {
        // Completing the video is what marks the reward as earned.
        adAdapter.adDisplay.rewardListener.set(true)
    }

    override fun onAdClosed(view: View?) {
        adAdapter.adDisplay.closeListener.set(true)
    }
}
