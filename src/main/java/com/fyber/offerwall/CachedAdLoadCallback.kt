/*
 * Completes a pending fetch future from an interstitial ad load callback. On success the loaded ad
 * is attached to the cached wrapper, which becomes the result. On failure the result is the mapped
 * fetch failure.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class CachedAdLoadCallback(
    private val cachedAd: AdMobCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        // The ad is assigned before the future is set, so whoever is woken by the result already
        // finds it attached.
        cachedAd.interstitialAd = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(DisplayableFetchResult(AdMobErrorMapper.toFetchFailure(error)))
    }
}
