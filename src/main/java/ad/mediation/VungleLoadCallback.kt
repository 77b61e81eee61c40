/*
 * Completes a Vungle interstitial's fetch future from the SDK's load callbacks. A successful load
 * sets it with the interstitial ad itself, and an error sets it with a FetchFailure.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException

internal class VungleLoadCallback(
    val interstitialAd: VungleCachedInterstitialAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
    /**
     * The loaded id is not checked; any id that arrives completes the future with interstitialAd.
     */
    override fun onAdLoad(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onError(id: String, exception: VungleException) {
        // The id and the localized message go only to the log.
        Logger.debug("VungleCachedInterstitialAd - onFetchError() triggered - id: $id - message: ${exception.localizedMessage}.")
        // VungleConstants.mapToRequestFailure turns the exception into a RequestFailure. The raw message is kept as
        // the failure text.
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    VungleConstants.mapToRequestFailure(exception),
                    exception.message
                )
            )
        )
    }
}
