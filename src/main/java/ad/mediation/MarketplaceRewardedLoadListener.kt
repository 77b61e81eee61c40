/*
 * Receives the marketplace load outcome for a cached rewarded ad and resolves the fetch future
 * with either that ad or a fetch failure.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import marketplace.AdEvent
import marketplace.AdLoadError
import marketplace.AdLoadListener
import marketplace.MarketplaceRewardedAd

class MarketplaceRewardedLoadListener(
    private val cachedRewardedAd: MarketplaceCachedRewardedAd,
    private val result: SettableFuture<DisplayableFetchResult>
) : AdLoadListener {
    override fun onAdLoaded(ad: AdEvent) {
        // The ad is stored before the future is set, so callers woken by the result can check
        // isAvailable or call show at once. An ad of another type here throws ClassCastException.
        cachedRewardedAd.marketplaceAd = ad as MarketplaceRewardedAd
        result.set(DisplayableFetchResult(cachedRewardedAd))
    }

    override fun onAdLoadFailed(adLoadError: AdLoadError) {
        Logger.error("MarketplaceRewardedLoadListener - Failed to load Rewarded Ad from Fyber Marketplace. Error: $adLoadError")

        // The load error becomes a RequestFailure paired with its message, so the failure reaches
        // the caller as a value, not an exception.
        val requestFailure: RequestFailure =
            adLoadError.toRequestFailure()
        result.set(
            DisplayableFetchResult(
                FetchFailure(requestFailure, adLoadError.errorMessage())
            )
        )
    }
}
