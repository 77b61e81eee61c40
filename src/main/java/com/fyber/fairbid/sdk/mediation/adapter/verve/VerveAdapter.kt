/*
 * Connects Verve's HyBid SDK to the mediation layer. onStart needs app_token and the application
 * context as an Application to initialize HyBid. The started flag is then set at once.
 * performNetworkFetch picks an ad object by ad type, starts its load where needed, and returns the
 * future that object exposes. No future is created in this class. Consent and mute calls are
 * ignored.
 */
package com.fyber.fairbid.sdk.mediation.adapter.verve

import ad.mediation.VerveBannerAd
import ad.mediation.VerveCachedAd
import android.app.Application
import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.offerwall.HyBidCachedBannerAd
import com.fyber.offerwall.VerveSdkWrapper
import net.pubnative.lite.sdk.HyBid
import java.util.EnumSet

/**
 * Verve (HyBid): starts its SDK with the config's app_token; an instance is a HyBid zone id, loaded
 * as an interstitial, rewarded or banner ad (a banner from the auction's markup when the fetch has it).
 */
class VerveAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.VERVE

    override fun getMinimumSupportedVersion() = "2.16.0"

    override fun getMarketingVersion() = "2.16.0"

    override fun getIconResource() = 0

    /**
     * True only for a non-null, non-empty app_token.
     */
    override fun areCredentialsAvailable() = !configuration["app_token"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("App Token: ${configuration["app_token"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // A null or empty token fails the started future, and HyBid is not initialized.
        val appToken = configuration["app_token"]
        if (appToken.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No app_token for Verve"))
            return
        }
        // The application context must be an Application instance, because the cast throws
        // otherwise. The started flag is set right after, with no callback awaited.
        HyBid.initialize(appToken, context.applicationContext as Application)
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val zoneId = fetchOptions.networkInstanceId
        // Each branch yields the future owned by the object it builds.
        return when (fetchOptions.adType) {
            // The banner object gets the app token, the UI executor and the whole FetchOptions.
            // Its fetch call both loads and returns the future.
            Constants.AdType.BANNER ->
                HyBidCachedBannerAd(VerveSdkWrapper, context, zoneId, configuration["app_token"], ServiceLocator.uiExecutor).fetch(fetchOptions)
            // The rewarded path loads the object's rewardedAd first, then returns its fetchResult;
            // any type other than BANNER or REWARDED becomes an interstitial.
            Constants.AdType.REWARDED ->
                VerveBannerAd(VerveSdkWrapper, context, zoneId, AdDisplay.newBuilder().build()).also { it.rewardedAd.load() }.fetchResult
            else ->
                VerveCachedAd(VerveSdkWrapper, context, zoneId).also { it.interstitialAd.load() }.fetchResult
        }
    }
}
