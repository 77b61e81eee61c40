/*
 * Turns the result of an Ad Manager interstitial load into the fetch future's value: either the
 * loaded ad or a failure mapped from the load error.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class AdManagerLoadCallback(
    private val cachedAd: GAMCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        // The ad is stored before the future resolves, so code woken by the result already finds
        // it on the cached ad.
        cachedAd.interstitialAd = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(DisplayableFetchResult(AdMobErrorMapper.toFetchFailure(error)))
    }
}
