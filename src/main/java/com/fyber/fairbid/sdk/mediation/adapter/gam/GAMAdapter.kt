package com.fyber.fairbid.sdk.mediation.adapter.gam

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
import com.fyber.offerwall.GamCachedBannerAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.util.EnumSet

/**
 * Google Ad Manager: starts the Google Mobile Ads SDK; an instance is an Ad Manager ad unit id,
 * loaded as a banner (its interstitial and rewarded ads stay pending with GamMetadataInterceptor).
 */
class GAMAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.GAM

    override fun getMinimumSupportedVersion() = "22.0.0"

    override fun getMarketingVersion() = "22.0.0"

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = true

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = listOf("com.google.android.gms.ads.AdActivity")

    override fun getCredentialsInfo() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        MobileAds.initialize(context)
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val activity = activityProvider.foregroundActivity
        if (activity == null) {
            result.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity for the GAM banner")))
        } else {
            GamCachedBannerAd(fetchOptions.networkInstanceId, activity, null, ScreenUtils(context), ServiceLocator.uiExecutor, AdDisplay.newBuilder().build())
                .load(AdManagerAdRequest.Builder(), result)
        }
        return result
    }
}
