/*
 * Connects myTarget to the mediation layer without initializing any SDK, so onStart completes the
 * started future at once. performNetworkFetch turns the instance id into an integer slot. It
 * builds a cached ad for the ad type, attaches a listener holding a new future to that ad's SDK
 * object, then calls load. Credentials always count as present, and consent and mute calls are
 * ignored.
 */
package com.fyber.fairbid.sdk.mediation.adapter.mytarget

import ad.mediation.ScreenUtils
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
import com.fyber.offerwall.CachedMyTargetInterstitial
import com.fyber.offerwall.FetchingRewardedAdListener
import com.fyber.offerwall.MyTargetBannerListener
import com.fyber.offerwall.MyTargetCachedBannerAd
import com.fyber.offerwall.MyTargetCachedRewardedAd
import com.fyber.offerwall.MyTargetInterstitialListener
import java.util.EnumSet

/**
 * myTarget: an instance is a numeric slot id, loaded as an interstitial, rewarded or banner ad (the
 * SDK itself answers a slot it does not know with no ad).
 */
class MyTargetAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.MYTARGET

    override fun getMinimumSupportedVersion() = "5.0.0"

    override fun getMarketingVersion() = "5.0.0"

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = true

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // No SDK initialization or configuration check is done; starting always succeeds.
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        // The instance id must be a decimal Int. "12345" gives 12345, while "abc", "" or
        // "3000000000" (beyond Int range) each give null, so the fetch proceeds with slot 0.
        val slotId = fetchOptions.networkInstanceId.toIntOrNull() ?: 0
        val adDisplay = AdDisplay.newBuilder().build()
        // BANNER and REWARDED are matched; any other type is fetched as an interstitial.
        when (fetchOptions.adType) {
            Constants.AdType.BANNER -> ServiceLocator.uiExecutor.execute {
                val bannerAd = MyTargetCachedBannerAd(slotId, context, ScreenUtils(context), adDisplay)
                // Reading viewLazy.value creates the banner view, here on the UI executor. The
                // listener is set on that view before load() is called.
                bannerAd.viewLazy.value.apply { setListener(MyTargetBannerListener(bannerAd, result)) }.load()
            }
            Constants.AdType.REWARDED -> {
                val rewardedAd = MyTargetCachedRewardedAd(slotId, context, adDisplay)
                // The rewarded load runs on the calling thread, and its listener is attached
                // before load().
                rewardedAd.getRewardedAd().apply { setListener(FetchingRewardedAdListener(rewardedAd, result)) }.load()
            }
            else -> {
                val interstitial = CachedMyTargetInterstitial(slotId, context, adDisplay)
                // Same order as the other branches: the listener holding the future is attached
                // first, then load().
                interstitial.interstitial.apply { setListener(MyTargetInterstitialListener(interstitial, result)) }.load()
            }
        }
        // Returned pending; only the listener that was given `result` holds it.
        return result
    }
}
