/*
 * Adapter for the AdColony SDK that serves banners only. Starting configures the SDK with the
 * config's app_id against the foreground activity and completes adapterStarted with true or with
 * an exception. Each fetch builds a new cached banner for the instance id and loads it either
 * normally or from the auction's markup, returning the future at once for the banner to complete.
 */
package com.fyber.fairbid.sdk.mediation.adapter.adcolony

import ad.mediation.AdColonyCachedBannerAd
import ad.mediation.ScreenUtils
import android.content.Context
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.EnumSet

/**
 * AdColony: configures its SDK with the config's app_id on the foreground activity and requests
 * banner zones (or the auction's markup for them) into cached banners.
 */
class AdColonyAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.ADCOLONY

    override fun getMinimumSupportedVersion() = "4.0.0"

    override fun getMarketingVersion(): String = AdColony.getSDKVersion()

    override fun getIconResource() = 0

    /**
     * True only when app_id is present and not empty; getCredentialsInfo shows "null" when it is
     * absent.
     */
    override fun areCredentialsAvailable() = !configuration["app_id"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("App ID: ${configuration["app_id"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.BANNER)

    /**
     * Consent, mute and init are no-ops here, so nothing is forwarded to the SDK.
     */
    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        val appId = configuration["app_id"]
        val activity = activityProvider.foregroundActivity
        // The checks short-circuit, so configure runs only with a non-empty id and a foreground
        // activity. Start fails when there is no activity at that moment, or when configure
        // returns false.
        if (appId.isNullOrEmpty() || activity == null || !AdColony.configure(activity, AdColonyAppOptions(), appId)) {
            adapterStarted.setException(IllegalStateException("AdColony not configured (app_id $appId, activity $activity)"))
            return
        }
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        // A new banner for each fetch; the adapter keeps no banner of its own.
        val bannerAd = AdColonyCachedBannerAd(fetchOptions.networkInstanceId, ScreenUtils(context))
        val pmnAd = fetchOptions.pmnAd
        // When the auction supplied a PMN ad, its markup is loaded instead of a normal zone
        // request.
        if (pmnAd != null) bannerAd.loadPmnAd(pmnAd, result) else bannerAd.loadAd(result)
        return result
    }
}
