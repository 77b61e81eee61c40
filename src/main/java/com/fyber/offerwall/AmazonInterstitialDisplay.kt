/*
 * Specializes the APS interstitial adapter. Every constructor argument goes unchanged to
 * ApsInterstitialAdapter, and this class supplies only the adapter name and the interstitial
 * listener.
 */
package com.fyber.offerwall

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import ad.mediation.ApsApiWrapper
import ad.mediation.InterstitialAdWrapper
import java.util.concurrent.ExecutorService

class AmazonInterstitialDisplay(bidPrice: Double,
                                bidInfo: String,
                                fetchFuture: SettableFuture<DisplayableFetchResult>,
                                uiThreadExecutorService: ExecutorService,
                                context: Context,
                                activityProvider: ActivityProvider,
                                apsApiWrapper: ApsApiWrapper,
                                adDisplay: AdDisplay)
    : ApsInterstitialAdapter(bidPrice, bidInfo, fetchFuture, uiThreadExecutorService, context, activityProvider, apsApiWrapper, adDisplay) {
    override fun getAdapterName() = "AmazonInterstitialAdapter"

    /**
     * A new InterstitialAdWrapper is built on each call, holding a reference back to this adapter
     * instance. A caller that keeps the first listener will not see later ones.
     */
    override fun createListener(): DTBAdInterstitialListener {
        return InterstitialAdWrapper(this)
    }
}
