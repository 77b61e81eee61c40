/*
 * Adapts the HyprMX SDK. onStart builds a HyprmxInitializer from distributor_id; its listener
 * completes or fails adapterStarted. The SDK is started through the initializer when its
 * initialized flag flips from false. Every fetch reads that initializer, so performNetworkFetch
 * depends on onStart having run. Banners need a foreground activity, are recorded in
 * AdsCache.placementCache under the placement name and then loaded; every other type loads as an
 * interstitial.
 */
package com.fyber.fairbid.sdk.mediation.adapter.hyprmx

import ad.mediation.ScreenUtils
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
import com.fyber.offerwall.HyprMXCachedInterstitialAd
import com.fyber.offerwall.HyprMxCachedBannerAd
import com.fyber.offerwall.HyprmxInitializer
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import mediation.AdsCache
import mediation.HyprMxBannerViewFactory
import java.util.EnumSet

/**
 * HyprMX: starts its SDK once with the config's distributor_id; an instance is a placement name,
 * loaded as an interstitial or as a banner in the foreground activity.
 */
class HyprMXAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * Set only by onStart. Reading it before then throws UninitializedPropertyAccessException,
     * which is what a fetch made too early would hit.
     */
    private lateinit var initializer: HyprmxInitializer

    override fun getNetwork() = Network.HYPRMX

    override fun getMinimumSupportedVersion() = "6.0.0"

    override fun getMarketingVersion() = "6.0.0"

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = !configuration["distributor_id"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("Distributor ID: ${configuration["distributor_id"]}")

    /**
     * Only interstitial and banner are offered.
     */
    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // A missing distributor_id is passed on as empty rather than failing start. The other two
        // arguments are fixed, and the listener turns the SDK's outcome into adapterStarted.
        initializer = HyprmxInitializer(HyprMX(), context, configuration["distributor_id"].orEmpty(), "", false,
            object : HyprMXIf.HyprMXInitializationListener {
                override fun initializationComplete() {
                    adapterStarted.set(true)
                }

                override fun initializationFailed() {
                    adapterStarted.setException(IllegalStateException("HyprMX failed to start"))
                }
            })
        // compareAndSet checks that the flag is still false and sets it in one step, so initialize
        // runs at most once for this initializer object.
        if (initializer.initialized.compareAndSet(false, true)) {
            initializer.hyprMX.initialize(context, initializer.distributorId, initializer.userId, initializer.initListener)
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val placementName = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        if (fetchOptions.adType == Constants.AdType.BANNER) {
            val activity = activityProvider.foregroundActivity
            if (activity == null) {
                result.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity for the HyprMX banner")))
                return result
            }
            val bannerAd = HyprMxCachedBannerAd(initializer, activity, result, placementName, ServiceLocator.uiExecutor,
                AdsCache, ScreenUtils(context), HyprMxBannerViewFactory, adDisplay)
            // The banner goes into the shared cache under its placement name before load. A later
            // fetch for the same placement overwrites the entry.
            AdsCache.placementCache[placementName] = bannerAd
            bannerAd.load()
        } else {
            // Every non-banner type, rewarded included, goes through the interstitial ad, which
            // starts its own load.
            HyprMXCachedInterstitialAd(initializer, result, placementName, ServiceLocator.uiExecutor, adDisplay).startLoad()
        }
        return result
    }
}
