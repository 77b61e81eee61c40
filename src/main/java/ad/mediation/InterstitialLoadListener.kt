/*
 * Turns the marketplace's load callbacks into the fetch future's result: on success it stores the
 * ad and sets the cached ad, and on failure it logs the error and sets a fetch failure.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import marketplace.AdEvent
import marketplace.AdLoadError
import marketplace.AdLoadListener
import marketplace.MarketplaceInterstitialAd

/** Keeps the marketplace's loaded interstitial in its cached ad, then completes the fetch. */
class InterstitialLoadListener(
    private val cachedInterstitialAd: MarketplaceCachedInterstitialAd,
    private val result: SettableFuture<DisplayableFetchResult>
) : AdLoadListener {
    override fun onAdLoaded(ad: AdEvent) {
        // The ad is stored before the future is set, so anyone reading the result finds it already
        // in place; an event of any other type throws ClassCastException here.
        cachedInterstitialAd.cachedAd = ad as MarketplaceInterstitialAd
        result.set(DisplayableFetchResult(cachedInterstitialAd))
    }

    override fun onAdLoadFailed(adLoadError: AdLoadError) {
        Logger.error("InterstitialLoadListener - Failed to load Interstitial Ad from Fyber Marketplace. Error: $adLoadError")
        result.set(DisplayableFetchResult(FetchFailure(adLoadError.toRequestFailure(), adLoadError.errorMessage())))
    }
}
