/*
 * Connects Ogury to the mediation layer. onStart reads asset_key and starts the SDK through one
 * shared OguryAPIWrapper, failing the started future when the key is missing. Unlike a fetch that
 * creates its own future, each cached ad here owns its future (fetchResult or adFuture). The
 * listener is given that same future, and the ad's future is what the fetch returns. Consent and
 * mute calls are ignored.
 */
package com.fyber.fairbid.sdk.mediation.adapter.ogury

import ad.mediation.OguryAPIWrapper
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
import com.fyber.offerwall.CachedOguryInterstitial
import com.fyber.offerwall.OguryBannerListener
import com.fyber.offerwall.OguryCachedBannerAd
import com.fyber.offerwall.OguryCachedRewardedAd
import com.fyber.offerwall.OguryInterstitialCallback
import com.fyber.offerwall.OguryOptinRewardedAdListener
import com.ogury.ed.OguryBannerAdSize
import java.util.EnumSet

/**
 * Ogury: starts its SDK with the config's asset_key; an instance is an Ogury ad unit, loaded as an
 * interstitial, opt-in (rewarded) video or 320x50 banner into the cached ad whose future it completes.
 */
class OguryAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * Created once per adapter. onStart starts the SDK through it, and every cached ad built by a
     * fetch receives the same instance.
     */
    private val oguryAPIWrapper = OguryAPIWrapper()

    override fun getNetwork() = Network.OGURY

    override fun getMinimumSupportedVersion() = "5.0.0"

    override fun getMarketingVersion() = "5.0.0"

    override fun getIconResource() = 0

    /**
     * True only for a non-null, non-empty asset_key.
     */
    override fun areCredentialsAvailable() = !configuration["asset_key"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("Asset Key: ${configuration["asset_key"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        // The key is read once and reused for both the check and the start call. A null or empty
        // value fails the started future, and the wrapper is not started.
        val assetKey = configuration["asset_key"]
        if (assetKey.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No asset_key for Ogury"))
            return
        }
        oguryAPIWrapper.start(context, assetKey)
        // Set once start returns, with no callback awaited.
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val adUnitId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        return when (fetchOptions.adType) {
            Constants.AdType.BANNER -> {
                // The cached banner is created on the calling thread, so its future exists at
                // once. Configuring and loading its view happen later on the UI executor.
                val bannerAd = OguryCachedBannerAd(oguryAPIWrapper, adUnitId, context, adDisplay)
                ServiceLocator.uiExecutor.execute {
                    bannerAd.bannerView.apply {
                        setAdUnit(adUnitId)
                        // Always 320x50, whatever the screen size.
                        setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50)
                        setListener(OguryBannerListener(bannerAd.fetchResult, bannerAd))
                    }.loadAd()
                }
                // Returned before the UI task has run, so it is pending at this point.
                bannerAd.fetchResult
            }
            Constants.AdType.REWARDED -> {
                val rewardedAd = OguryCachedRewardedAd(oguryAPIWrapper, adUnitId, context, adDisplay)
                // The rewarded ad's listener gets the ad's own fetchResult and is attached before
                // load(), which runs on the calling thread.
                rewardedAd.getAd().apply { setListener(OguryOptinRewardedAdListener(rewardedAd.fetchResult, rewardedAd)) }.load()
                rewardedAd.fetchResult
            }
            else -> {
                // Any ad type other than BANNER and REWARDED is loaded as an interstitial.
                val interstitial = CachedOguryInterstitial(oguryAPIWrapper, adUnitId, context, adDisplay)
                // For the interstitial the future is adFuture. The same object goes to the
                // callback and is returned below.
                interstitial.ad.apply { setListener(OguryInterstitialCallback(interstitial.adFuture, interstitial)) }.load()
                interstitial.adFuture
            }
        }
    }
}
