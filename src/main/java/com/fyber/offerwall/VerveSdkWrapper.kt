/*
 * Creates HyBid interstitial ads, rewarded ads and banner views from one place. Each method passes
 * its arguments straight to a constructor. The only exception is the markup variant, which also
 * calls prepareCustomMarkup on the new rewarded ad before returning it.
 */
package com.fyber.offerwall

import android.content.Context
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd
import net.pubnative.lite.sdk.views.HyBidAdView

object VerveSdkWrapper {
    fun createInterstitialAd(
        context: Context,
        zoneId: String,
        listener: HyBidInterstitialListener
    ): HyBidInterstitialAd {
        return HyBidInterstitialAd(context, zoneId, listener)
    }

    fun createInterstitialAdWithPlacement(
        context: Context,
        zoneId: String,
        placement: String?,
        listener: HyBidInterstitialListener
    ): HyBidInterstitialAd {
        // The constructor takes placement before zoneId, the reverse of this method's parameter
        // order.
        return HyBidInterstitialAd(context, placement, zoneId, listener)
    }

    fun createRewardedAd(
        context: Context,
        zoneId: String,
        listener: VerveRewardedListener
    ): HyBidRewardedAd {
        return HyBidRewardedAd(context, zoneId, listener)
    }

    fun createRewardedAdWithMarkup(
        context: Context,
        zoneId: String,
        adMarkup: String,
        listener: VerveRewardedListener
    ): HyBidRewardedAd {
        // The markup is prepared with the same zoneId right after construction, so the caller gets
        // the ad already prepared.
        return HyBidRewardedAd(context, zoneId, listener).apply { prepareCustomMarkup(zoneId, adMarkup) }
    }

    fun createRewardedAdWithPlacement(
        context: Context,
        zoneId: String,
        placement: String?,
        listener: VerveRewardedListener
    ): HyBidRewardedAd {
        return HyBidRewardedAd(context, placement, zoneId, listener)
    }

    fun createAdView(context: Context): HyBidAdView {
        return HyBidAdView(context)
    }
}
