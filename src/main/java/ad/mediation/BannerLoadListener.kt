/*
 * Receives marketplace banner load results and completes the given fetch future. A loaded event is
 * stored as the cached banner's adapter before the future is completed with that banner. A failure
 * is logged and turned into a fetch failure carrying the error's request failure and message.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import marketplace.AdEvent
import marketplace.AdLoadError
import marketplace.BannerAd
import marketplace.BannerLoadCallback

internal class BannerLoadListener(
    val cachedBannerAd: MarketplaceCachedBannerAd,
    val result: SettableFuture<DisplayableFetchResult>
) : BannerLoadCallback {

    override fun onAdLoaded(adEvent: AdEvent) {
        // This cast assumes that every loaded event delivered here is a banner.
        val bannerAd = adEvent as BannerAd
        cachedBannerAd.bannerAdapter = bannerAd
        result.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onAdLoadFailed(error: AdLoadError) {
        Logger.error("MarketplaceBannerLoadListener - Failed to load Banner Ad from Fyber Marketplace. Error: $error")
        result.set(
            DisplayableFetchResult(
                FetchFailure(
                    error.toRequestFailure(),
                    error.errorMessage()
                )
            )
        )
    }
}
