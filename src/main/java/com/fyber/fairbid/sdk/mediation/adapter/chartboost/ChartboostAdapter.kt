/*
 * Adapts the Chartboost SDK. onStart passes app_id and app_signature to the SDK and completes
 * adapterStarted from the start callback, failing it with the error's text when there is one.
 * performNetworkFetch builds a cached ad for the location, wraps it in a listener, and starts
 * caching through a Rewarded or Interstitial object. The future returned is the cached ad's
 * fetchResult rather than one made here.
 */
package com.fyber.fairbid.sdk.mediation.adapter.chartboost

import ad.mediation.ChartboostCachedAd
import ad.mediation.ChartboostCachedInterstitial
import ad.mediation.ChartboostInterstitialCallback
import ad.mediation.ChartboostRewardedListener
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.EnumSet

/**
 * Chartboost: starts its SDK with the config's app_id and app_signature and caches interstitial
 * and rewarded locations into cached ads.
 */
class ChartboostAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One interceptor is shared by every cached ad this adapter creates and is also returned by
     * getInterceptor.
     */
    private val interceptor = ChartboostInterceptor()

    override fun getInterceptor() = interceptor

    override fun getNetwork() = Network.CHARTBOOST

    override fun getMinimumSupportedVersion() = "9.0.0"

    override fun getMarketingVersion(): String = Chartboost.getSDKVersion()

    override fun getIconResource() = 0

    /**
     * Both keys must be non-empty. onStart itself passes them to the SDK without checking.
     */
    override fun areCredentialsAvailable() = !configuration["app_id"].isNullOrEmpty() && !configuration["app_signature"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("App ID: ${configuration["app_id"]}", "App Signature: ${configuration["app_signature"]}")

    /**
     * Only interstitial and rewarded are offered; there is no banner type.
     */
    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // Start succeeds only when the callback's error is null. Any error becomes an
        // IllegalStateException carrying the error's toString.
        Chartboost.startWithAppId(context, configuration["app_id"], configuration["app_signature"]) { startError ->
            if (startError == null) adapterStarted.set(true)
            else adapterStarted.setException(IllegalStateException(startError.toString()))
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val location = fetchOptions.networkInstanceId
        // REWARDED takes the rewarded path. Every other type is cached as an interstitial.
        return if (fetchOptions.adType == Constants.AdType.REWARDED) {
            val cachedAd = ChartboostCachedAd(location, interceptor, AdDisplay.newBuilder().build())
            // The Rewarded object is not kept. Its listener holds cachedAd, and the caller gets
            // the outcome back through that ad's fetchResult.
            Rewarded(location, ChartboostRewardedListener(cachedAd)).cache()
            cachedAd.fetchResult
        } else {
            val cachedAd = ChartboostCachedInterstitial(location, interceptor, AdDisplay.newBuilder().build())
            Interstitial(location, ChartboostInterstitialCallback(cachedAd)).cache()
            cachedAd.fetchResult
        }
    }
}
