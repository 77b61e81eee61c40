package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class CachedAdLoadCallback(
    cachedAd: AdMobCachedInterstitialAd,
    fetchResult: SettableFuture<*>
) : InterstitialAdLoadCallback()
