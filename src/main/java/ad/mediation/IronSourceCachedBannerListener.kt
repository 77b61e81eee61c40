/*
 * Listens to IronSource demand-only banner callbacks for a single CachedBannerAd and translates
 * them into FairBid results and events. A successful load resolves fetchResult with the banner
 * itself. A failed load resolves it with a FetchFailure whose reason is picked from the error
 * code. Clicks go to the banner's click stream, while shown and left-application only log. The
 * instance argument of every callback is ignored, so one listener serves exactly one banner.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceCachedBannerListener(
        private val cachedBannerAd: CachedBannerAd,
        private val fetchResult: SettableFuture<DisplayableFetchResult>
) : ISDemandOnlyBannerListener {

    override fun onBannerAdClicked(instance: String) {
        Logger.debug("IronSourceBannerListener - onBannerAdClicked")
        Logger.debug("IronSourceCachedBannerAd - onClick() called")

        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onBannerAdLeftApplication(instance: String) {
        Logger.debug("IronSourceBannerListener - onBannerAdLeftApplication")
    }

    override fun onBannerAdLoaded(instance: String) {
        Logger.debug("IronSourceBannerListener - onBannerAdLoaded")
        Logger.debug("IronSourceCachedBannerAd - onLoad() called")

        // The banner given at construction is handed back as the displayable result, so whoever
        // waits on the future receives that same object.
        fetchResult.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onBannerAdLoadFailed(instance: String, ironSourceError: IronSourceError) {
        Logger.debug("IronSourceBannerListener - onBannerAdLoadFailed")
        Logger.debug("IronSourceCachedBannerAd - onFetchError() called")

        fetchResult.set(DisplayableFetchResult(
                FetchFailure(
                        when (ironSourceError.errorCode) {
                            // Codes are matched by value: 520 gives NETWORK_ERROR, 509 gives
                            // NO_FILL, and 510 or any unlisted code gives UNKNOWN. The IronSource
                            // message is kept as the failure text.
                            501, 502, 505 -> RequestFailure.CONFIGURATION_ERROR
                            520 -> RequestFailure.NETWORK_ERROR
                            524, 526, 527 -> RequestFailure.CONFIGURATION_ERROR
                            508 -> RequestFailure.BAD_CREDENTIALS
                            509 -> RequestFailure.NO_FILL
                            510 -> RequestFailure.UNKNOWN
                            else -> RequestFailure.UNKNOWN
                        }, ironSourceError.errorMessage
                )
        )
        )
    }

    override fun onBannerAdShown(instance: String) {
        Logger.debug("IronSourceBannerListener - OnBannerAdShown")
    }
}
