/*
 * Adapts the InMobi SDK for auction markup only. onStart checks account_id and initializes the
 * SDK, completing adapterStarted from its callback. performNetworkFetch requires both the fetch's
 * pmnAd and a numeric instance id, then hands the markup to a cached banner, rewarded or
 * interstitial ad. On the banner path, loadPmn returns its own future; the rewarded and
 * interstitial ads are instead given the future made here.
 */
package com.fyber.fairbid.sdk.mediation.adapter.inmobi

import ad.mediation.InMobiCachedBannerAd
import ad.mediation.InMobiCachedInterstitialAd
import ad.mediation.InMobiCachedRewardedAd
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
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject
import java.util.EnumSet

/**
 * InMobi: starts its SDK with the config's account_id and loads the auction's markup (the fetch's
 * PMN ad) for an interstitial, rewarded or banner placement; it has no waterfall load.
 */
class InMobiAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.INMOBI

    override fun getMinimumSupportedVersion() = "10.0.0"

    override fun getMarketingVersion(): String = InMobiSdk.getVersion()

    override fun getIconResource() = 0

    /**
     * Only account_id is checked. onStart repeats the test and fails start if the key is missing.
     */
    override fun areCredentialsAvailable() = !configuration["account_id"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("Account ID: ${configuration["account_id"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        val accountId = configuration["account_id"]
        if (accountId.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No account_id for InMobi"))
            return
        }
        // A null error completes start. Any error object is set as the failure directly, without
        // wrapping.
        InMobiSdk.init(context, accountId, JSONObject()) { error ->
            if (error == null) adapterStarted.set(true) else adapterStarted.setException(error)
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val pmnAd = fetchOptions.pmnAd
        // toLongOrNull gives null for anything that is not a whole number in Long range. For
        // example "123" gives 123, while "12a" or "1.5" give null and fail the fetch below.
        val placementId = fetchOptions.networkInstanceId.toLongOrNull()
        // Missing either one fails the fetch at once with CONFIGURATION_ERROR, and no load is
        // tried.
        if (pmnAd == null || placementId == null) {
            result.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "InMobi loads auction markup for a numeric placement id only")))
            return result
        }
        val adDisplay = AdDisplay.newBuilder().build()
        when (fetchOptions.adType) {
            Constants.AdType.BANNER ->
                return InMobiCachedBannerAd(placementId, context, ScreenUtils(context), emptyMap(), adDisplay).loadPmn(pmnAd)
            Constants.AdType.REWARDED ->
                InMobiCachedRewardedAd(placementId, context, LinkedHashMap(), ServiceLocator.uiExecutor, adDisplay).loadPmn(pmnAd, result)
            else ->
                InMobiCachedInterstitialAd(placementId, context, LinkedHashMap(), ServiceLocator.uiExecutor, adDisplay).loadPmn(pmnAd, result)
        }
        return result
    }
}
