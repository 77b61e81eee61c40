/*
 * Adapter for the Google Mobile Ads SDK covering interstitial, rewarded and banner ads. Starting
 * calls MobileAds.initialize and marks the adapter started right after that call returns. Each
 * fetch makes a new cached ad for the instance's ad unit id: rewarded and interstitial loads are
 * posted to the UI executor, and a banner needs a foreground activity. When the auction supplied
 * markup, it goes into the request as the ad string, or to the banner's PMN load.
 */
package com.fyber.fairbid.sdk.mediation.adapter.admob

import ad.mediation.ActivityResumeWatcher
import ad.mediation.ScreenUtils
import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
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
import com.fyber.offerwall.AdMobCachedBannerAd
import com.fyber.offerwall.AdMobCachedInterstitialAd
import com.fyber.offerwall.AdMobCachedRewardedAd
import com.fyber.offerwall.CachedAdLoadCallback
import com.fyber.offerwall.RewardedAdLoadListener2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.EnumSet

/**
 * AdMob: starts the Google Mobile Ads SDK; an instance is an ad unit id, loaded (or, with the
 * auction's markup, rendered) as an interstitial, rewarded or banner ad.
 */
class AdMobAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.ADMOB

    override fun getMinimumSupportedVersion() = "22.0.0"

    /**
     * A fixed string equal to the minimum version, not read from the SDK.
     */
    override fun getMarketingVersion() = "22.0.0"

    override fun getIconResource() = 0

    /**
     * No config key is needed, so credentials always count as present and getCredentialsInfo is
     * empty.
     */
    override fun areCredentialsAvailable() = true

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = listOf("com.google.android.gms.ads.AdActivity")

    override fun getCredentialsInfo() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // adapterStarted is set without waiting for an initialization callback, so "started" only
        // means initialize was called.
        MobileAds.initialize(context)
        adapterStarted.set(true)
    }

    /**
     * Returns the builder unbuilt; the ad string is set only when a PMN ad with non-null markup is
     * present.
     */
    private fun adRequest(fetchOptions: FetchOptions) =
        AdRequest.Builder().apply { fetchOptions.pmnAd?.markup?.let { setAdString(it) } }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val adUnitId = fetchOptions.networkInstanceId
        // One AdDisplay per fetch, given to the cached ad that fetch creates.
        val adDisplay = AdDisplay.newBuilder().build()
        val uiExecutor = ServiceLocator.uiExecutor
        // Built with an empty list and no-op callbacks. Only the rewarded and interstitial ads
        // take it.
        val watcher = ActivityResumeWatcher(emptyList(), activityProvider, {}, { false })
        when (fetchOptions.adType) {
            Constants.AdType.BANNER -> {
                val activity = activityProvider.foregroundActivity
                // With no foreground activity the fetch fails at once with an INTERNAL failure, so
                // the returned future is already complete.
                if (activity == null) {
                    result.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity for the AdMob banner")))
                } else {
                    val bannerAd = AdMobCachedBannerAd(adUnitId, activity, null, ScreenUtils(context), uiExecutor, adDisplay)
                    val pmnAd = fetchOptions.pmnAd
                    // The banner gets a plain builder rather than adRequest(); the markup reaches
                    // it through loadPmn's PMN ad instead.
                    if (pmnAd != null) bannerAd.loadPmn(AdRequest.Builder(), pmnAd, result) else bannerAd.load(AdRequest.Builder(), result)
                }
            }
            Constants.AdType.REWARDED -> {
                val cachedAd = AdMobCachedRewardedAd(adUnitId, context, activityProvider, uiExecutor, watcher, this, AdMobInterceptor, adDisplay)
                // The load is posted to the UI executor, and RewardedAdLoadListener2 links the
                // cached ad to the result future.
                uiExecutor.execute { RewardedAd.load(context, adUnitId, adRequest(fetchOptions).build(), RewardedAdLoadListener2(cachedAd, result)) }
            }
            else -> {
                val cachedAd = AdMobCachedInterstitialAd(adUnitId, context, activityProvider, uiExecutor, watcher, this, AdMobInterceptor, adDisplay)
                uiExecutor.execute { InterstitialAd.load(context, adUnitId, adRequest(fetchOptions).build(), CachedAdLoadCallback(cachedAd, result)) }
            }
        }
        // Returned before the load finishes, except in the no-activity banner case.
        return result
    }
}
