package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/**
 * Links a load result to the cached interstitial and the future that reports the fetch outcome.
 */
internal class AdManagerLoadCallback(
    cachedAd: AdManagerCachedInterstitialAd,
    fetchResult: SettableFuture<*>
) : AdManagerInterstitialAdLoadCallback()
