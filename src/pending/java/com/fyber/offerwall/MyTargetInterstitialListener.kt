package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.InterstitialAd

/**
 * Receives myTarget interstitial callbacks for the given cached ad and its fetch result future.
 */
class MyTargetInterstitialListener(
    interstitialAd: MyTargetCachedInterstitialAd,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAd.InterstitialAdListener
