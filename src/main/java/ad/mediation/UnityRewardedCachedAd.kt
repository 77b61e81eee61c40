/*
 * Adapts the shared fullscreen Unity Ads cached ad to rewarded placements. The show completion
 * callback turns Unity's completion state into the reward result. onClose settles the reward as
 * false if no completion arrived, then hands over to the base close handling.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.UnityAds

internal class UnityRewardedCachedAd(
    metadataProvider: UnityAdsInterceptor,
    adDisplay: AdDisplay,
    activityProvider: ActivityProvider,
    placementId: String,
) : FullscreenCachedAd(
    metadataProvider, adDisplay, activityProvider, placementId
) {
    override val name: String = "UnityAdsRewardedCachedAd"

    override val adType: Constants.AdType = Constants.AdType.REWARDED

    override val showCompletionCallback: (UnityAds.UnityAdsShowCompletionState) -> Unit =
        object : (UnityAds.UnityAdsShowCompletionState) -> Unit {
            override fun invoke(state: UnityAds.UnityAdsShowCompletionState) {
                // The when is used as an expression, so it compiles only because COMPLETED and
                // SKIPPED cover every state. COMPLETED grants the reward and SKIPPED denies it.
                val rewarded = when (state) {
                    UnityAds.UnityAdsShowCompletionState.SKIPPED -> false
                    UnityAds.UnityAdsShowCompletionState.COMPLETED -> true
                }
                Logger.debug("$name - onUserRewarded($rewarded) called")
                adDisplay.rewardListener.set(rewarded)
            }
        }

    override fun onClose() {
        // Only an unresolved reward is set to false, which keeps a reward already granted by the
        // completion callback. This runs before super.onClose so the reward is settled first.
        if (!adDisplay.rewardListener.isDone) {
            adDisplay.rewardListener.set(false)
        }
        super.onClose()
    }
}
