/*
 * Turns Vungle load callbacks for a rewarded video into the fetch future's outcome: the cached ad
 * itself on success, or a fetch failure built from the VungleException. The id argument is only
 * logged and is never checked against the ad.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException

class VungleRewardedLoadCallback(
    private val rewardedVideoAd: VungleCachedRewardedVideoAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {

    override fun onAdLoad(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")

        fetchResult.set(DisplayableFetchResult(rewardedVideoAd))
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedRewardedVideoAd - onFetchError() triggered - id: $id - message: ${exception.localizedMessage}.")

        // VungleConstants maps the exception to a RequestFailure. The exception message, which may
        // be null, becomes the failure text.
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    VungleConstants.mapToRequestFailure(exception), exception.message
                )
            )
        )
    }
}
