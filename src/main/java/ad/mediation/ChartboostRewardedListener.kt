/*
 * Turns Chartboost rewarded callbacks into updates on a ChartboostCachedAd. A cache result
 * completes the cached ad's fetchResult future with either a failure or the cached ad itself. Once
 * showing, impressions, clicks, rewards and dismissals go to the cached ad's matching handlers,
 * while a show error is sent as a DisplayResult on its display event stream. Requested-to-show and
 * impression-recorded callbacks do nothing.
 */
package ad.mediation

import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * A listener for callbacks in rewarded-enabled ads.
 *
 * @param cachedAd The ad that is expected to receive callbacks coming from the network and
 * forward to the [DisplayResult] dispatchers.
 */
class ChartboostRewardedListener(private val cachedAd: ChartboostCachedAd) : RewardedCallback {

    // Called when caching has finished, with an error if it failed
    override fun onAdLoaded(event: CacheEvent, e: CacheError?) {
        // A non-null CacheError means caching failed: it is mapped to a fetch failure and the
        // future is completed without storing an ad.
        if (e != null) {
            val loadRequest = ChartboostErrorMapper.toFetchResult(e)
            Logger.debug("ChartboostRewardedCachedAd - onLoadError() called")
            cachedAd.fetchResult.set(DisplayableFetchResult(loadRequest.fetchFailure))
        } else {
            val rewarded = event.ad as Rewarded
            Logger.debug("ChartboostRewardedCachedAd - onLoad() called")
            // rewardedAd is assigned before fetchResult is completed, so code woken by the future
            // finds the ad already in place.
            cachedAd.rewardedAd = rewarded
            cachedAd.fetchResult.set(DisplayableFetchResult(cachedAd))
        }
    }

    override fun onAdRequestedToShow(event: ShowEvent) {}

    override fun onAdShown(event: ShowEvent, e: ShowError?) {
        if (e == null) {
            cachedAd.onImpression()
        } else {
            val displayFailure = CachedAdListener(ChartboostErrorMapper.toDisplayError(e))
            Logger.debug("ChartboostRewardedCachedAd - onShowError() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayFailure.displayError))
        }
    }

    override fun onAdClicked(event: ClickEvent, e: ClickError?) {
        // Clicks are forwarded whether or not a ClickError accompanies them.
        cachedAd.onClick()
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
    }

    override fun onRewardEarned(event: RewardEvent) {
        // Completion fires only for a positive reward amount: a reward of 10 calls onCompletion,
        // while 0 or a negative value produces no callback.
        if (event.reward > 0) {
            cachedAd.onCompletion()
        }
    }

    override fun onAdDismiss(event: DismissEvent) {
        cachedAd.onClose()
    }
}
