/*
 * Adapts the IronSource demand-only SDK. onStart registers one interstitial listener and one
 * rewarded listener, then initializes all three ad units with app_key and reports started at once.
 * A full-screen fetch puts its result future and cached ad into the matching listener's pending
 * map under the instance id before asking the SDK to load. That map is how the listener matches
 * callbacks by instance id back to the fetch. Banners instead get their own listener, set on the
 * banner's layout before loading.
 */
package com.fyber.fairbid.sdk.mediation.adapter.ironsource

import ad.mediation.CachedBannerAd
import ad.mediation.CachedRewardedAd
import ad.mediation.IronSourceCachedBannerListener
import ad.mediation.IronSourceCachedInterstitialAd
import ad.mediation.IronSourceCachedRewardedListener
import ad.mediation.IronSourceInterstitialListener
import ad.mediation.ScreenUtils
import android.content.Context
import com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.util.EnumSet

/**
 * IronSource (demand-only): starts its SDK with the config's app_key; one listener per full-screen
 * ad type routes the SDK's callbacks to the cached ads by instance id, and each banner has its own.
 */
class IronSourceAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One interceptor is handed to every rewarded and interstitial ad and is also returned by
     * getInterceptor.
     */
    private val interceptor = IronSourceInterceptor()

    override fun getInterceptor() = interceptor
    /**
     * The listeners are created once per adapter. The same objects are registered with the SDK in
     * onStart and filled by each fetch, so registration and pending entries stay together.
     */
    private val interstitialListener = IronSourceInterstitialListener()
    private val rewardedListener = IronSourceCachedRewardedListener()

    override fun getNetwork() = Network.IRONSOURCE

    override fun getMinimumSupportedVersion() = "7.0.0"

    override fun getMarketingVersion(): String = IronSourceUtils.getSDKVersion()

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = !configuration["app_key"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("App Key: ${configuration["app_key"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        val appKey = configuration["app_key"]
        if (appKey.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No app_key for IronSource"))
            return
        }
        // Both listeners are set before initISDemandOnly is called.
        IronSource.setISDemandOnlyInterstitialListener(interstitialListener)
        IronSource.setISDemandOnlyRewardedVideoListener(rewardedListener)
        IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER)
        // Started is reported right after init is called, without waiting for an SDK callback.
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val instanceId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        if (fetchOptions.adType == Constants.AdType.BANNER) {
            val bannerAd = CachedBannerAd(instanceId, activityProvider, ScreenUtils(context), adDisplay)
            // The listener gets both bannerAd and result, and it is attached to the layout before
            // the load call.
            bannerAd.bannerLayout.setBannerDemandOnlyListener(IronSourceCachedBannerListener(bannerAd, result))
            IronSource.loadISDemandOnlyBanner(activityProvider.foregroundActivity, bannerAd.bannerLayout, instanceId)
        } else if (fetchOptions.adType == Constants.AdType.REWARDED) {
            // Stored as a pair of result and cached ad under instanceId. A second fetch for the
            // same instance replaces the first pair in the map.
            rewardedListener.pendingLoads[instanceId] = result to CachedRewardedAd(instanceId, activityProvider, rewardedListener, interceptor, adDisplay)
            IronSource.loadISDemandOnlyRewardedVideo(activityProvider.foregroundActivity, instanceId)
        } else {
            // Interstitials, and any type that is neither banner nor rewarded, use pendingFetches
            // the same way before the load call.
            interstitialListener.pendingFetches[instanceId] = result to IronSourceCachedInterstitialAd(instanceId, activityProvider, interstitialListener, interceptor, adDisplay)
            IronSource.loadISDemandOnlyInterstitial(activityProvider.foregroundActivity, instanceId)
        }
        return result
    }
}
