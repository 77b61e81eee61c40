/*
 * Rewarded variant of the APS interstitial adapter. It passes every constructor argument straight
 * to ApsInterstitialAdapter and changes only the listener it creates and the name it reports.
 */
package com.fyber.offerwall

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import ad.mediation.ApsApiWrapper
import ad.mediation.RewardedAdapterHolder
import java.util.concurrent.ExecutorService

class AmazonRewardedAdapter(
    price: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    adDisplay: AdDisplay
) : ApsInterstitialAdapter(
    price, bidInfo, fetchFuture, uiThreadExecutorService, context, activityProvider, apsApiWrapper, adDisplay
) {
    /**
     * Each call builds a new RewardedAdapterHolder around this adapter, so successive calls never
     * share a listener instance.
     */
    override fun createListener(): DTBAdInterstitialListener {
        return RewardedAdapterHolder(this)
    }

    override fun getAdapterName(): String {
        return "AmazonRewardedAdapter"
    }
}
