/*
 * Connects Unity Ads to the mediation layer. onStart checks game_id, then completes the started
 * future from the SDK's initialization callbacks. Banners go through UnityBannerCachedAd with the
 * fetch's future. Rewarded and interstitial fetches build a FullscreenCachedAd and load it through
 * one shared UnityAds.load call whose listener holds the future and the ad. Consent and mute calls
 * are ignored.
 */
package com.fyber.fairbid.sdk.mediation.adapter.unityads

import ad.mediation.FullscreenCachedAd
import ad.mediation.ScreenUtils
import ad.mediation.UnityBannerCachedAd
import ad.mediation.UnityAdsLoadListener
import ad.mediation.UnityInterstitialCachedAd
import ad.mediation.UnityRewardedCachedAd
import android.content.Context
import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import java.util.EnumSet

/**
 * Unity Ads: starts its SDK with the config's game_id and loads interstitial, rewarded and banner
 * instances into cached ads.
 */
class UnityAdsAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One interceptor per adapter. It is exposed by getInterceptor and passed to every full-screen
     * cached ad.
     */
    private val interceptor = UnityAdsInterceptor()

    override fun getInterceptor() = interceptor

    override fun getNetwork() = Network.UNITYADS

    override fun getMinimumSupportedVersion() = "4.0.0"

    /**
     * Read from the SDK at run time, while the minimum version is fixed at "4.0.0".
     */
    override fun getMarketingVersion(): String = UnityAds.getVersion()

    override fun getIconResource() = 0

    /**
     * True only for a non-null, non-empty game_id.
     */
    override fun areCredentialsAvailable() = !configuration["game_id"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("Game ID: ${configuration["game_id"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // Read once for both the check and initialize. A null or empty value fails the started
        // future, and the SDK is never initialized.
        val gameId = configuration["game_id"]
        if (gameId.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No game_id for Unity Ads"))
            return
        }
        // The third argument is the SDK's test-mode flag, set off. The started future stays
        // pending until one of the listener methods runs.
        UnityAds.initialize(context, gameId, false, object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                adapterStarted.set(true)
            }

            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
                // The exception message joins the error and the SDK text, as "<error>: <message>".
                adapterStarted.setException(IllegalStateException("$error: $message"))
            }
        })
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val instanceId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        // Banners take their own path and return early; fetchBanner is given the future to
        // complete.
        if (fetchOptions.adType == Constants.AdType.BANNER) {
            UnityBannerCachedAd(instanceId, ScreenUtils(context), activityProvider, ServiceLocator.uiExecutor, adDisplay).fetchBanner(result)
            return result
        }
        // Typed as FullscreenCachedAd so that one load call below serves both rewarded and, for
        // any other non-banner type, interstitial ads.
        val cachedAd: FullscreenCachedAd = if (fetchOptions.adType == Constants.AdType.REWARDED) {
            UnityRewardedCachedAd(interceptor, adDisplay, activityProvider, instanceId)
        } else {
            UnityInterstitialCachedAd(interceptor, adDisplay, activityProvider, instanceId)
        }
        // The instance id is both the cached ad's id and the placement loaded. The listener gets
        // the future together with the ad it should deliver.
        UnityAds.load(instanceId, UnityAdsLoadListener(result, cachedAd))
        return result
    }
}
