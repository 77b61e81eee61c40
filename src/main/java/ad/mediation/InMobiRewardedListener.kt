/*
 * Forwards InMobi interstitial callbacks for a rewarded ad into the mediation layer. Load outcomes
 * complete the fetch future passed in, while click, display, impression, reward and close events
 * go to the cached ad's AdDisplay streams and listeners. The reward is granted by
 * onRewardsUnlocked. If the ad is dismissed first, the reward listener is set to false, so it is
 * resolved before close is reported.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InMobiRewardedListener(
    private val rewardedAd: InMobiCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdEventListener() {
    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
        Logger.debug("${rewardedAd.displayName} - onClick() triggered")
        rewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${rewardedAd.displayName} - onClose() triggered")
        // A reward already granted by onRewardsUnlocked must not be overwritten, so only an
        // unresolved reward listener is completed with false.
        if (!rewardedAd.adDisplay.rewardListener.isDone) {
            rewardedAd.adDisplay.rewardListener.set(false)
        }
        // Close is signalled only after the reward is settled, so code reacting to close can read
        // the reward result.
        rewardedAd.adDisplay.closeListener.set(true)
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${rewardedAd.displayName} - onShowError() triggered.")
        // A display failure is reported as an internal error with RequestFailure.INTERNAL on the
        // display stream; the fetch future is not touched here.
        val displayResult = DisplayResult(
            DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR,
                "Ad Failed to Show",
                RequestFailure.INTERNAL
            )
        )
        rewardedAd.adDisplay.displayEventStream.sendEvent(displayResult)
    }

    /**
     * InMobi's displayed callback counts as a successful display, while the separate impression
     * callback below marks the billable impression.
     */
    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${rewardedAd.displayName} - onImpression() triggered")
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${rewardedAd.displayName} - onBillableImpression() triggered")
        rewardedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        status: InMobiAdRequestStatus
    ) {
        Logger.debug("${rewardedAd.displayName} - onFetchError() triggered - ${status.statusCode} - ${status.message}.")
        // InMobiErrorMapper turns the status into a fetch failure, so the fetch future resolves
        // with a failure value rather than an exception.
        fetchResult.set(DisplayableFetchResult(InMobiErrorMapper.toFetchFailure(status)))
    }

    override fun onAdLoadSucceeded(
        inMobiInterstitial: InMobiInterstitial,
        info: AdMetaInfo
    ) {
        Logger.debug("${rewardedAd.displayName} - onLoad() triggered")
        // On success the cached ad itself is handed back as the displayable result, so the caller
        // can show it later.
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onRewardsUnlocked(
        inMobiInterstitial: InMobiInterstitial,
        map: Map<Any, Any>
    ) {
        Logger.debug("${rewardedAd.displayName} - onCompletion() triggered")
        rewardedAd.adDisplay.rewardListener.set(true)
    }
}
