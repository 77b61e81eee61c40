/*
 * Forwards APS banner callbacks to the ApsBannerAdapter. A loaded banner completes its fetch
 * future with the adapter itself, and a failed one completes it with a NO_FILL FetchFailure.
 * Clicks go to the adapter's AdDisplay click stream, and fired impressions go to its billable
 * impression listener.
 */
package com.fyber.offerwall

import android.view.View
import com.amazon.device.ads.DTBAdBannerListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AmazonBannerListener(
    private val adAdapter: ApsBannerAdapter
) : DTBAdBannerListener {
    override fun onAdLoaded(view: View?) {
        adAdapter.fetchFuture.set(DisplayableFetchResult(adAdapter))
    }

    override fun onAdFailed(view: View?) {
        adAdapter.fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "AmazonBannerAdapter - no banner for the bid")))
    }

    override fun onAdClicked(view: View?) {
        adAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onImpressionFired(view: View?) {
        adAdapter.adDisplay.billableImpressionListener.set(true)
    }
}
