/*
 * Connects Pangle to the mediation layer. onStart passes app_id to the SDK and completes the
 * started future only from the SDK's init callback, with success or with an exception.
 * performNetworkFetch picks a request type by ad type. It builds the matching Pangle adapter
 * object and calls the SDK's static loadAd with a load listener wrapping that object, then returns
 * the object's fetchResult. One interceptor serves the whole adapter, and getInterceptor exposes
 * it.
 */
package com.fyber.fairbid.sdk.mediation.adapter.pangle

import ad.mediation.PangleBannerAdapter
import ad.mediation.PangleBannerLoadListener
import ad.mediation.PangleInterstitial
import ad.mediation.PangleInterstitialAdapter
import ad.mediation.PangleInterstitialLoadListener
import ad.mediation.PangleRewardedAdapter
import ad.mediation.PangleRewardedLoadListener
import ad.mediation.PangleRewardedSettings
import ad.mediation.ScreenUtils
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.EnumSet

/**
 * Pangle: starts its SDK with the config's app_id and loads interstitial, rewarded and banner
 * slots into the first commit's Pangle adapters.
 */
class PangleAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One instance per adapter. It is exposed by getInterceptor and handed to the adapter object
     * of every fetch.
     */
    private val interceptor = PangleInterceptor()

    override fun getInterceptor() = interceptor

    override fun getNetwork() = Network.PANGLE

    override fun getMinimumSupportedVersion() = "5.0.0"

    /**
     * Read from the SDK at run time, while the minimum version stays the fixed "5.0.0".
     */
    override fun getMarketingVersion(): String = PAGSdk.getSDKVersion()

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = !configuration["app_id"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("App ID: ${configuration["app_id"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // No credential check comes first; whatever app_id holds goes to the config builder. The
        // started future stays pending until one of the two callbacks runs.
        PAGSdk.init(context, PAGConfig.Builder().appId(configuration["app_id"]).build(), object : PAGSdk.PAGInitCallback {
            override fun success() {
                adapterStarted.set(true)
            }

            override fun fail(code: Int, message: String) {
                // For example, code 1 with message "x" fails the future with "Pangle start failed:
                // 1 x".
                adapterStarted.setException(IllegalStateException("Pangle start failed: $code $message"))
            }
        })
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val slotId = fetchOptions.networkInstanceId
        val uiExecutor = ServiceLocator.uiExecutor
        // BANNER and REWARDED are tested in turn; every other ad type is loaded as an
        // interstitial.
        return if (fetchOptions.adType == Constants.AdType.BANNER) {
            // A large screen gets the 728x90 banner, any other screen gets 320x50. The same size
            // object goes to both the adapter and the request, so they match.
            val size = if (ScreenUtils(context).isLargeScreen) PAGBannerSize.BANNER_W_728_H_90 else PAGBannerSize.BANNER_W_320_H_50
            val bannerAdapter = PangleBannerAdapter(slotId, context, activityProvider, uiExecutor, interceptor, size)
            // loadAd is called on the calling thread; the UI executor is only handed to the
            // adapter object.
            PAGBannerAd.loadAd(slotId, PAGBannerRequest(size), PangleBannerLoadListener(bannerAdapter))
            bannerAdapter.fetchResult
        } else if (fetchOptions.adType == Constants.AdType.REWARDED) {
            // The settings wrap the request, and settings.request is what loadAd receives, so one
            // request object is shared by both.
            val settings = PangleRewardedSettings(PAGRewardedRequest())
            val rewardedAdapter = PangleRewardedAdapter(slotId, context, activityProvider, uiExecutor, interceptor, settings)
            PAGRewardedAd.loadAd(slotId, settings.request, PangleRewardedLoadListener(rewardedAdapter))
            rewardedAdapter.fetchResult
        } else {
            // The interstitial wrapper holds the request in the same way that the rewarded
            // settings do.
            val interstitial = PangleInterstitial(PAGInterstitialRequest())
            val interstitialAdapter = PangleInterstitialAdapter(slotId, context, activityProvider, uiExecutor, interceptor, interstitial)
            PAGInterstitialAd.loadAd(slotId, interstitial.request, PangleInterstitialLoadListener(interstitialAdapter))
            // Each branch returns the future owned by its adapter object, completed through the
            // load listener that wraps it.
            interstitialAdapter.fetchResult
        }
    }
}
