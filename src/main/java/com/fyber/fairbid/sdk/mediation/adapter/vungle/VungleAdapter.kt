/*
 * Connects Vungle to the mediation layer. onStart initializes the SDK with app_id and completes
 * the started future from its callback. performNetworkFetch creates one future per fetch. Banners
 * load through a cached banner, either from the fetch's pmnAd or by placement. Rewarded and
 * interstitial ads load through Vungle.loadAd with a callback that holds the cached ad and the
 * future. Permissions and activities come from VungleConstants, and consent and mute calls are
 * ignored.
 */
package com.fyber.fairbid.sdk.mediation.adapter.vungle

import ad.mediation.ScreenUtils
import ad.mediation.VungleCachedBannerAd
import ad.mediation.VungleCachedInterstitialAd
import ad.mediation.VungleCachedRewardedVideoAd
import ad.mediation.VungleConstants
import ad.mediation.VungleLoadCallback
import ad.mediation.VungleRewardedLoadCallback
import android.content.Context
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import java.util.EnumSet

/**
 * Vungle: starts its SDK with the config's app_id and loads interstitial, rewarded and banner
 * placements (banners also from the auction's markup) into cached ads.
 */
class VungleAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One interceptor per adapter. It is exposed by getInterceptor and passed to every rewarded
     * and interstitial cached ad.
     */
    private val interceptor = VungleInterceptor()

    override fun getInterceptor() = interceptor
    /**
     * A single AdConfig is shared by every rewarded and interstitial fetch; each banner gets its
     * own BannerAdConfig instead.
     */
    private val globalConfig = AdConfig()

    override fun getNetwork() = Network.VUNGLE

    override fun getMinimumSupportedVersion() = "6.10.0"

    /**
     * Taken from VungleConstants, while the minimum version is the fixed "6.10.0".
     */
    override fun getMarketingVersion() = VungleConstants.sdkVersion

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = !configuration["app_id"].isNullOrEmpty()

    override fun isOnBoard() = true

    /**
     * Permissions and activities are read from VungleConstants, not given as fixed lists here.
     */
    override fun getPermissions() = VungleConstants.requiredPermissions

    override fun getActivities() = VungleConstants.requiredActivities

    override fun getCredentialsInfo() = listOf("App ID: ${configuration["app_id"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // No credential check comes first; whatever app_id holds goes to init. The started future
        // stays pending until one of the callbacks runs.
        Vungle.init(configuration["app_id"], context, object : InitCallback {
            override fun onSuccess() {
                adapterStarted.set(true)
            }

            override fun onError(exception: VungleException) {
                // The SDK's own VungleException becomes the failure of the started future,
                // unwrapped.
                adapterStarted.setException(exception)
            }
        })
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val placementId = fetchOptions.networkInstanceId
        // BANNER and REWARDED are tested in turn; any other ad type is loaded as an interstitial.
        if (fetchOptions.adType == Constants.AdType.BANNER) {
            // A large screen gets the leaderboard size, any other screen the standard banner.
            val size = if (ScreenUtils(context).isLargeScreen) AdConfig.AdSize.BANNER_LEADERBOARD else AdConfig.AdSize.BANNER
            // The banner receives ServiceLocator.executor, not the UI executor that other banner
            // paths in this package use.
            val bannerAd = VungleCachedBannerAd(placementId, BannerAdConfig(size), ServiceLocator.executor, AdDisplay.newBuilder().build())
            val pmnAd = fetchOptions.pmnAd
            // A non-null pmnAd is loaded with loadPmn, otherwise the placement is loaded by id.
            // Either way the same future is passed along.
            if (pmnAd != null) bannerAd.loadPmn(pmnAd, result) else bannerAd.load(result)
        } else if (fetchOptions.adType == Constants.AdType.REWARDED) {
            val rewardedAd = VungleCachedRewardedVideoAd(placementId, globalConfig, interceptor, AdDisplay.newBuilder().build())
            // The load runs on the calling thread, and the callback holds both the cached ad and
            // the future.
            Vungle.loadAd(placementId, VungleRewardedLoadCallback(rewardedAd, result))
        } else {
            val interstitialAd = VungleCachedInterstitialAd(placementId, globalConfig, interceptor, AdDisplay.newBuilder().build())
            Vungle.loadAd(placementId, VungleLoadCallback(interstitialAd, result))
        }
        // Returned pending; completion rests with whichever banner load or load callback received
        // `result`.
        return result
    }
}
