/*
 * Adapts Google Ad Manager. onStart calls MobileAds.initialize and reports started at once;
 * performNetworkFetch then loads an ad unit for each type. Banners need a foreground activity and
 * load through GamCachedBannerAd. Rewarded and interstitial ads are built with a metadata watcher
 * and the shared GamMetadataInterceptor, then loaded on the UI executor with a callback holding
 * both the cached ad and the result future. When the SDK's AdActivity resumes, the watcher stores
 * what the interceptor extracts under that ad type and unit. isAdTransparencyEnabledFor reports,
 * per format, what AdConfigs' metadata settings allow.
 */
package com.fyber.fairbid.sdk.mediation.adapter.gam

import ad.mediation.ActivityResumeWatcher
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
import com.fyber.offerwall.AdManagerLoadCallback
import com.fyber.offerwall.GAMCachedInterstitialAd
import com.fyber.offerwall.GamCachedBannerAd
import com.fyber.offerwall.GamCachedRewardedAd
import com.fyber.offerwall.GamMetadataInterceptor
import com.fyber.offerwall.RewardedAdFetchCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.EnumSet
import mediation.AdConfigs

/**
 * Google Ad Manager: starts the Google Mobile Ads SDK; an instance is an Ad Manager ad unit id,
 * loaded as an interstitial, rewarded or banner ad. GamMetadataInterceptor reads a shown
 * interstitial's or rewarded ad's metadata out of the SDK's AdActivity.
 */
class GAMAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.GAM

    override fun getMinimumSupportedVersion() = "22.0.0"

    override fun getMarketingVersion() = "22.0.0"

    override fun getIconResource() = 0

    /**
     * No credentials are read, so this is always true and getCredentialsInfo is empty.
     */
    override fun areCredentialsAvailable() = true

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    /**
     * The metadata watcher receives getActivities(), so this AdActivity entry is also the activity
     * it waits on.
     */
    override fun getActivities() = listOf("com.google.android.gms.ads.AdActivity")

    override fun getCredentialsInfo() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    /**
     * GamMetadataInterceptor is a single object shared by every fetch and every adapter instance,
     * not one held per adapter.
     */
    override fun getInterceptor() = GamMetadataInterceptor

    /** As its interceptor keeps metadata: only for the formats the config turns on (others would only time out). */
    override fun isAdTransparencyEnabledFor(adType: Constants.AdType) =
        AdConfigs.configs.metadata.forNetworkAndFormat(Network.GAM, adType)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // adapterStarted is set right after initialize is called, not from an initialization
        // callback.
        MobileAds.initialize(context)
        adapterStarted.set(true)
    }

    /** Once the SDK's AdActivity shows the instance's ad, hands the interceptor what it reads out of it. */
    private fun metadataWatcher(adType: Constants.AdType, adUnitId: String) =
        ActivityResumeWatcher(getActivities(), activityProvider, { activity ->
            GamMetadataInterceptor.storeMetadataForInstance(adType, adUnitId, GamMetadataInterceptor.run {
                // Reads the shown ad out of the activity in three steps: the GAM ad, then its
                // inner ad, then that ad's type. The result is stored under adType and adUnitId.
                extractAdType(extractInnerAd(extractGamAd(activity)))
            })
        }, { true })

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val adUnitId = fetchOptions.networkInstanceId
        val adType = fetchOptions.adType
        // One AdDisplay and one executor are made per fetch and used by whichever branch runs.
        val adDisplay = AdDisplay.newBuilder().build()
        val uiExecutor = ServiceLocator.uiExecutor
        when (adType) {
            Constants.AdType.BANNER -> {
                val activity = activityProvider.foregroundActivity
                // Without a foreground activity the banner fails at once with INTERNAL and no
                // request is made.
                if (activity == null) {
                    result.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity for the GAM banner")))
                } else {
                    // The third argument is passed as null. load gets the request builder unbuilt,
                    // together with result.
                    GamCachedBannerAd(adUnitId, activity, null, ScreenUtils(context), uiExecutor, adDisplay)
                        .load(AdManagerAdRequest.Builder(), result)
                }
            }
            Constants.AdType.REWARDED -> {
                val cachedAd = GamCachedRewardedAd(adUnitId, context, activityProvider, uiExecutor, metadataWatcher(adType, adUnitId), this, GamMetadataInterceptor, adDisplay)
                // RewardedAD.load is posted to the UI executor, so performNetworkFetch returns
                // before the load starts. RewardedAdFetchCallback receives both cachedAd and
                // result.
                uiExecutor.execute { RewardedAd.load(context, adUnitId, AdManagerAdRequest.Builder().build(), RewardedAdFetchCallback(cachedAd, result)) }
            }
            else -> {
                // Interstitials, and any type that is neither banner nor rewarded, use the Ad
                // Manager interstitial path.
                val cachedAd = GAMCachedInterstitialAd(adUnitId, context, activityProvider, uiExecutor, metadataWatcher(adType, adUnitId), this, GamMetadataInterceptor, adDisplay)
                uiExecutor.execute { AdManagerInterstitialAd.load(context, adUnitId, AdManagerAdRequest.Builder().build(), AdManagerLoadCallback(cachedAd, result)) }
            }
        }
        return result
    }
}
