/*
 * Adapts the exchange's own network. There is no SDK to start and no credentials, so onStart
 * reports started at once. performNetworkFetch needs the fetch's bid and picks a rewarded, banner
 * or interstitial cached ad for the instance id. It loads that ad with the result future and the
 * bid's body and headers. One MarketplaceBridge, made along with the adapter, is shared by every
 * cached ad as its parameters provider.
 */
package com.fyber.fairbid.sdk.mediation.adapter.marketplace

import ad.mediation.MarketplaceCachedBannerAd
import ad.mediation.MarketplaceCachedInterstitialAd
import ad.mediation.MarketplaceCachedRewardedAd
import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import marketplace.MarketplaceBridge
import java.util.EnumSet

/**
 * The exchange's own network: gives the auction the device's parameters and loads the exchange's
 * winning bid (the auction reply in FetchOptions' bid) into a cached ad.
 */
class MarketplaceAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * Built once from the context when the adapter is constructed. It is public, so code holding
     * the adapter reaches the same provider the cached ads use.
     */
    val parametersProvider = MarketplaceBridge(context)

    override fun getNetwork() = Network.FYBERMARKETPLACE

    override fun getMinimumSupportedVersion() = "8.0.0"

    override fun getMarketingVersion() = "8.0.0"

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = true

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // There is nothing to initialize, so start completes immediately.
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val bid = fetchOptions.bid
        // Without a bid there is nothing to load, so the fetch fails at once with
        // CONFIGURATION_ERROR.
        if (bid == null) {
            result.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No exchange bid to load")))
            return result
        }
        val adDisplay = AdDisplay.newBuilder().build()
        // Only the banner ad gets the UI executor. Any type other than rewarded or banner is
        // loaded as an interstitial.
        val cachedAd = when (fetchOptions.adType) {
            Constants.AdType.REWARDED -> MarketplaceCachedRewardedAd(activityProvider, fetchOptions.networkInstanceId, parametersProvider, adDisplay)
            Constants.AdType.BANNER -> MarketplaceCachedBannerAd(activityProvider, ServiceLocator.uiExecutor, fetchOptions.networkInstanceId, parametersProvider, adDisplay)
            else -> MarketplaceCachedInterstitialAd(activityProvider, fetchOptions.networkInstanceId, parametersProvider, adDisplay)
        }
        // All three ad kinds load through the same call, taking the future along with the bid's
        // body and headers.
        cachedAd.load(result, bid.body, bid.headers)
        return result
    }
}
