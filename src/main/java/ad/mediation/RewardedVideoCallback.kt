/*
 * Translates Vungle playback events into the rewarded ad's adDisplay. onAdViewed reports display
 * success and requests metadata, and onAdRewarded grants the reward. onAdEnd(id) settles the
 * reward as false if it is still open, then signals the close. onError posts an internal error
 * whose failure type comes from the exception. Clicks go to the ad's onClick. The three-argument
 * onAdEnd, onAdLeftApplication and creativeId do nothing.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

internal class RewardedVideoCallback(private val rewardedVideoAd: VungleCachedRewardedVideoAd) :
    PlayAdCallback {

    override fun onAdStart(id: String) {
        // Only logs; display success is reported later, in onAdViewed.
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")
    }

    override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onClose() triggered")

        // The isDone guard keeps an earlier reward of true. The reward is always settled before
        // the close is signalled, so a close never leaves it pending.
        if (!rewardedVideoAd.adDisplay.rewardListener.isDone) {
            rewardedVideoAd.adDisplay.rewardListener.set(false)
        }
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }

    override fun onAdClick(id: String) {
        rewardedVideoAd.onClick()
    }

    override fun onAdRewarded(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onCompletion() triggered")

        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdLeftApplication(id: String) {
    }

    override fun creativeId(creativeId: String?) {
    }

    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onImpression() triggered")
        // Success is sent before the metadata request, so reporting the display does not wait on
        // metadata.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

        rewardedVideoAd.metadataProvider.getMetadataForInstance(
            Constants.AdType.REWARDED,
            rewardedVideoAd.instanceId,
            RewardedMetadataCallback(rewardedVideoAd)
        )
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug(
            "VungleCachedRewardedVideoAd - onShowError() triggered - " +
                    "id: $id - message: ${exception.localizedMessage}."
        )

        // Always uses the INTERNAL_ERROR type; only the RequestFailure varies, through
        // VungleConstants.mapToRequestFailure.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    exception.localizedMessage,
                    VungleConstants.mapToRequestFailure(exception)
                )
            )
        )
    }
}
