/*
 * Adapts the AppLovin SDK. onStart builds the SDK instance from sdk_key, keeps it in sdk, and
 * completes adapterStarted only when the SDK's initialization callback fires. performNetworkFetch
 * needs that stored instance and then branches on ad type. Banners need a foreground activity and
 * load through BannerAd. Rewarded zones preload an incentivized interstitial wired to an
 * AppLovinRewardedAd, and every other type asks the ad service for the zone's next ad.
 * toRequestFailure turns numeric load error codes into RequestFailure values.
 */
package com.fyber.fairbid.sdk.mediation.adapter.applovin

import ad.mediation.AppLovinCachedAdListener
import ad.mediation.AppLovinCachedInterstitialAd
import ad.mediation.AppLovinRewardedAd
import ad.mediation.BannerAd
import ad.mediation.ScreenUtils
import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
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
import java.util.EnumSet

/**
 * AppLovin: starts its SDK with the config's sdk_key and loads interstitial zones through its ad
 * service, rewarded zones as incentivized interstitials and banner zones into banner views.
 */
class AppLovinAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One interceptor lives for the adapter's whole life. getInterceptor returns it, and every
     * rewarded and interstitial ad is handed it.
     */
    private val interceptor = AppLovinInterceptor()

    override fun getInterceptor() = interceptor
    /**
     * Stays null until onStart gets past the key check. It is set before initializeSdk reports
     * back, so a non-null value means the instance exists, not that initialization has finished.
     */
    private var sdk: AppLovinSdk? = null

    override fun getNetwork() = Network.APPLOVIN

    override fun getMinimumSupportedVersion() = "11.0.0"

    override fun getMarketingVersion(): String = AppLovinSdk.VERSION

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = !configuration["sdk_key"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("SDK Key: ${configuration["sdk_key"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        val sdkKey = configuration["sdk_key"]
        if (sdkKey.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No sdk_key for AppLovin"))
            return
        }
        val appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(context), context)
        sdk = appLovinSdk
        // adapterStarted is completed only from this callback, so start waits on the SDK.
        appLovinSdk.initializeSdk { adapterStarted.set(true) }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        // Copied to a local so the null check smart-casts. A fetch made before onStart stored the
        // SDK fails at once with ADAPTER_NOT_STARTED.
        val appLovinSdk = sdk
        if (appLovinSdk == null) {
            result.set(DisplayableFetchResult(FetchFailure.ADAPTER_NOT_STARTED))
            return result
        }
        val zoneId = fetchOptions.networkInstanceId
        val activity = activityProvider.foregroundActivity
        // A banner with a foreground activity loads straight away through BannerAd with the
        // default factory. Without an activity, the next branch fails the fetch with INTERNAL and
        // nothing is loaded.
        if (fetchOptions.adType == Constants.AdType.BANNER && activity != null) {
            BannerAd(zoneId, activity, ScreenUtils(context), appLovinSdk, result, ServiceLocator.uiExecutor, AdDisplay.newBuilder().build(), BannerAd.DefaultBannerFactory()).load()
        } else if (fetchOptions.adType == Constants.AdType.BANNER) {
            result.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity for the banner")))
        } else if (fetchOptions.adType == Constants.AdType.REWARDED) {
            // The incentivized interstitial is attached to rewardedAd before preload is called, so
            // it is already in place whenever the listener is told the outcome.
            val rewardedAd = AppLovinRewardedAd(zoneId, context, appLovinSdk, result, interceptor, AdDisplay.newBuilder().build())
            val incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(zoneId, appLovinSdk)
            rewardedAd.incentivizedInterstitial = incentivizedInterstitial
            incentivizedInterstitial.preload(rewardedAd.adListener)
        } else {
            // Interstitials, and any type that is neither banner nor rewarded, come here. The ad
            // service loads the zone's next ad and the wrapping listener passes it to
            // interstitialAd.
            val interstitialAd = AppLovinCachedInterstitialAd(zoneId, context, appLovinSdk, result, interceptor, AdDisplay.newBuilder().build())
            appLovinSdk.adService.loadNextAdForZoneId(zoneId, AppLovinCachedAdListener(interstitialAd))
        }
        return result
    }

    companion object {
        /** AppLovin's load error codes as the SDK's request failures. */
        @JvmStatic
        fun toRequestFailure(errorCode: Int): RequestFailure = when (errorCode) {
            // For example, 204 gives NO_FILL, -103 and -1009 give NETWORK_ERROR, and every other
            // code, 0 included, falls to UNKNOWN.
            204 -> RequestFailure.NO_FILL
            -103, -1009 -> RequestFailure.NETWORK_ERROR
            else -> RequestFailure.UNKNOWN
        }
    }
}
