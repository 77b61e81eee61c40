package com.fyber.offerwall

import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Receives Facebook interstitial callbacks for the given cached ad and its fetch result future.
 */
class FacebookInterstitialListener(
    interstitialAd: FacebookCachedInterstitialAd,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener
