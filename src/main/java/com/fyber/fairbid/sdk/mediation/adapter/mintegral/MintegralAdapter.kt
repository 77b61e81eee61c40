/*
 * Connects Mintegral to the mediation layer. onStart checks for app_id and app_key before
 * initializing the SDK, and fails the started future when either is absent. performNetworkFetch
 * builds a cached ad per fetch and attaches a listener holding a new future, then starts the load.
 * The mute flag stored by muteAdsOnStart is read at each interstitial or rewarded fetch, so
 * muteAdsOnStart must run before a fetch for that fetch to use it.
 */
package com.fyber.fairbid.sdk.mediation.adapter.mintegral

import ad.mediation.ScreenUtils
import android.content.Context
import com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.offerwall.InterstitialLoadListener
import com.fyber.offerwall.InterstitialVideoConfig
import com.fyber.offerwall.MintegralCachedBannerAd
import com.fyber.offerwall.MintegralCachedBannerListener
import com.fyber.offerwall.RewardVideoFetchListener
import com.fyber.offerwall.RewardedAdInstance
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeSDK
import java.util.EnumSet

/**
 * Mintegral: starts its SDK with the config's app_id and app_key; an instance is a Mintegral unit id,
 * loaded as an interstitial, rewarded video or banner (muted when the SDK mutes ads on start).
 */
class MintegralAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * Starts false and holds the last value given to muteAdsOnStart. Only fetches made after a
     * change see it, and banners never read it.
     */
    private var muted = false

    override fun getNetwork() = Network.MINTEGRAL

    override fun getMinimumSupportedVersion() = "16.0.0"

    override fun getMarketingVersion() = "16.0.0"

    override fun getIconResource() = 0

    /**
     * Both keys must be non-null and non-empty. For example, app_id "123" with app_key "" gives
     * false.
     */
    override fun areCredentialsAvailable() = !configuration["app_id"].isNullOrEmpty() && !configuration["app_key"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    /**
     * A missing key shows as the text "null", because a null in a Kotlin string template prints
     * that way.
     */
    override fun getCredentialsInfo() = listOf("App ID: ${configuration["app_id"]}", "App Key: ${configuration["app_key"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) {
        this.muted = muted
    }

    override fun onInit() = Unit

    override fun onStart() {
        // The same check as areCredentialsAvailable. On failure the started future gets an
        // exception and the SDK is never initialized.
        if (!areCredentialsAvailable()) {
            adapterStarted.setException(IllegalStateException("No app_id/app_key for Mintegral"))
            return
        }
        // Both values are non-empty here, because the check above passed.
        MBridgeSDK.init(context, configuration["app_id"], configuration["app_key"])
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val unitId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        when (fetchOptions.adType) {
            // The banner view is created and loaded on the UI executor, after performNetworkFetch
            // has already returned `result`.
            Constants.AdType.BANNER -> ServiceLocator.uiExecutor.execute {
                val bannerAd = MintegralCachedBannerAd(unitId, context, activityProvider, ScreenUtils(context), MintegralInterceptor, adDisplay)
                // The view is initialized with the cached ad's own bannerSize and the unit id. Its
                // listener is attached before load(). The assignment to bannerAd.banner runs only
                // after the whole apply block, load() included, has finished.
                bannerAd.banner = MBBannerView(context).apply {
                    init(bannerAd.bannerSize, null, unitId)
                    setBannerAdListener(MintegralCachedBannerListener(bannerAd, result))
                    load()
                }
            }
            // Rewarded and interstitial loads run on the calling thread. The muted value passed
            // here is the value at the moment of this fetch.
            Constants.AdType.REWARDED -> RewardedAdInstance(context, unitId, muted, adDisplay).let {
                it.handler.setRewardVideoListener(RewardVideoFetchListener(it, result))
                it.handler.load()
            }
            else -> InterstitialVideoConfig(context, unitId, muted, adDisplay).let {
                it.handler.setInterstitialVideoListener(InterstitialLoadListener(it, result))
                it.handler.load()
            }
        }
        return result
    }
}
