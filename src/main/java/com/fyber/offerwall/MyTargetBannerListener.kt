/*
 * Adapts myTarget banner callbacks: the load outcome completes the fetch future, and show and
 * click callbacks feed the banner's AdDisplay.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.MyTargetView

internal class MyTargetBannerListener(
    private val bannerAd: MyTargetCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : MyTargetView.MyTargetViewListener {
    override fun onLoad(view: MyTargetView) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    /**
     * Every "no ad" callback is mapped to NO_FILL, with the network's reason as the message,
     * whatever the actual cause.
     */
    override fun onNoAd(reason: String, view: MyTargetView) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, reason)))
    }

    /**
     * The billable impression is marked on the view's show callback.
     */
    override fun onShow(view: MyTargetView) {
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick(view: MyTargetView) {
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
