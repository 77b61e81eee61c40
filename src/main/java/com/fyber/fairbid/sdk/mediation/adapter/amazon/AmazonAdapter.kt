/*
 * Adapts Amazon Publisher Services to the mediation layer. onStart checks app_key, parses
 * price_points into pricePoints, registers the SDK and completes adapterStarted.
 * performNetworkFetch asks ApsApiWrapper for a bid on the instance's slot. It hands the request a
 * callback object chosen by ad type; every callback shares the one wrapper and gets a fresh
 * AmazonPricePointLookup built on this adapter. pricePoints stays empty until onStart has run.
 */
package com.fyber.fairbid.sdk.mediation.adapter.amazon

import ad.mediation.AmazonPricePointLookup
import ad.mediation.ApsApiWrapper
import ad.mediation.ApsBidFactory
import ad.mediation.ApsCachedBannerAd
import ad.mediation.ApsCachedBannerAd2
import ad.mediation.ScreenUtils
import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import org.json.JSONObject
import java.util.EnumSet

/**
 * Amazon Publisher Services: starts its SDK with the config's app_key; an instance is an APS slot,
 * whose bid is priced through the config's price_points (encoded price point to price) and fetched
 * as an interstitial, rewarded or banner (320x50) ad.
 */
class AmazonAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    /**
     * One wrapper serves every fetch and is also passed into each callback object, so the bid
     * request and the later use of the bid go through the same instance.
     */
    private val apsApiWrapper = ApsApiWrapper()

    /**
     * Holds encoded price point to price. The whole map is replaced on each onStart. Anything
     * holding the adapter can read it, but only this class can set it.
     */
    var pricePoints: Map<String, Double> = emptyMap()
        private set

    override fun getNetwork() = Network.AMAZON

    override fun getMinimumSupportedVersion() = "9.0.0"

    override fun getMarketingVersion() = "9.0.0"

    override fun getIconResource() = 0

    /**
     * Uses the same null-or-empty test that onStart uses to fail start.
     */
    override fun areCredentialsAvailable() = !configuration["app_key"].isNullOrEmpty()

    override fun isOnBoard() = true

    override fun getPermissions() = listOf("android.permission.INTERNET")

    override fun getActivities() = emptyList<String>()

    override fun getCredentialsInfo() = listOf("App Key: ${configuration["app_key"]}")

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun onInit() = Unit

    override fun onStart() {
        val appKey = configuration["app_key"]
        if (appKey.isNullOrEmpty()) {
            adapterStarted.setException(IllegalStateException("No app_key for Amazon"))
            return
        }
        // A missing price_points parses as an empty object and gives an empty map; for example
        // {"a":1.5} yields a map of "a" to 1.5. Malformed JSON throws from the constructor. A
        // non-numeric value makes getDouble throw. Either way the throw happens before
        // adapterStarted is set.
        val points = JSONObject(configuration["price_points"] ?: "{}")
        pricePoints = points.keys().asSequence().associateWith { points.getDouble(it) }
        // Registers the SDK with the key. adapterStarted is completed on the next line, without
        // waiting for any SDK callback.
        AdRegistration.getInstance(appKey, context)
        adapterStarted.set(true)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val lookup = AmazonPricePointLookup(this)
        // The instance id is used as the APS slot for every ad type.
        val slot = fetchOptions.networkInstanceId
        when (fetchOptions.adType) {
            // Banners request a 320x50 size, and ApsCachedBannerAd gets the same two constants so
            // its view matches the bid's size.
            Constants.AdType.BANNER -> apsApiWrapper.loadBid(DTBAdSize(BANNER_WIDTH, BANNER_HEIGHT, slot),
                ApsCachedBannerAd(BANNER_WIDTH, BANNER_HEIGHT, ScreenUtils(context), fetchOptions, result, ServiceLocator.uiExecutor, context, activityProvider, apsApiWrapper, lookup))
            // The rewarded branch and the else branch (interstitial and any other type) both
            // request an interstitial-sized bid. They differ only in the object that receives the
            // bid.
            Constants.AdType.REWARDED -> apsApiWrapper.loadBid(DTBAdSize.DTBInterstitialAdSize(slot),
                ApsBidFactory(result, ServiceLocator.uiExecutor, context, activityProvider, apsApiWrapper, lookup))
            else -> apsApiWrapper.loadBid(DTBAdSize.DTBInterstitialAdSize(slot),
                ApsCachedBannerAd2(result, ServiceLocator.uiExecutor, context, activityProvider, apsApiWrapper, lookup))
        }
        // Returned before any bid arrives; only the callback objects that were given result can
        // complete it.
        return result
    }

    private companion object {
        const val BANNER_WIDTH = 320
        const val BANNER_HEIGHT = 50
    }
}
