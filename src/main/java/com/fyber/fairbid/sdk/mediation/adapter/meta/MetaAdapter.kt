/*
 * Connects Meta Audience Network to the mediation layer. onStart initializes the SDK and marks the
 * adapter started. performNetworkFetch turns one FetchOptions into a Meta ad object, wraps it in a
 * cached ad with a fresh AdDisplay, and hands it with a new future to a load listener. The caller
 * gets that future before any load outcome exists, and nothing in this class completes it. Consent
 * and mute calls are ignored.
 */
package com.fyber.fairbid.sdk.mediation.adapter.meta

import ad.mediation.ScreenUtils
import android.content.Context
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.offerwall.CachedMetaInterstitial
import com.fyber.offerwall.FacebookBannerAd
import com.fyber.offerwall.FacebookBannerListener
import com.fyber.offerwall.FacebookInterstitialListener
import com.fyber.offerwall.FacebookRewardedVideoAd
import com.fyber.offerwall.FacebookRewardedVideoListener
import java.util.EnumSet

/**
 * Meta Audience Network: starts its SDK; an instance is a Meta placement id, loaded as an
 * interstitial, rewarded video or banner.
 */
class MetaAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {

    override fun getNetwork() = Network.META

    /**
     * The minimum and marketing versions are both fixed strings and are not read from the SDK.
     */
    override fun getMinimumSupportedVersion() = "6.0.0"

    override fun getMarketingVersion() = "6.0.0"

    override fun getIconResource() = 0

    /**
     * Always true with no configuration lookup, so onStart has no missing-credential path.
     */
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
        AudienceNetworkAds.initialize(context)
        // The started flag is set as soon as initialize returns; no initialization callback is
        // awaited.
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val placementId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        // Only BANNER and REWARDED are matched; every other ad type, INTERSTITIAL included, takes
        // the interstitial branch.
        when (fetchOptions.adType) {
            // The banner is built and loaded later on the UI executor, so the future below may be
            // returned before the AdView exists. The other two branches load on the calling
            // thread.
            Constants.AdType.BANNER -> ServiceLocator.uiExecutor.execute {
                // The banner is always the 50-high size, whatever the screen size.
                val adView = AdView(context, placementId, AdSize.BANNER_HEIGHT_50)
                adView.loadAd(FacebookBannerListener(FacebookBannerAd(adView, ScreenUtils(context), adDisplay), result))
            }
            Constants.AdType.REWARDED -> {
                val ad = RewardedVideoAd(context, placementId)
                ad.loadAd(FacebookRewardedVideoListener(FacebookRewardedVideoAd(ad, adDisplay), result))
            }
            else -> {
                val ad = InterstitialAd(context, placementId)
                ad.loadAd(FacebookInterstitialListener(CachedMetaInterstitial(ad, adDisplay), result))
            }
        }
        // Returned still pending; only the listener that was given `result` holds it for
        // completion.
        return result
    }
}
