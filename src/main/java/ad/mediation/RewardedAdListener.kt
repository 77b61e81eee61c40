/*
 * Turns AppLovin rewarded ad callbacks into updates on the cached ad's fetch future and display
 * listeners. Load callbacks complete the fetch future, and display callbacks report success,
 * clicks and closing. Playback and reward callbacks record two flags, which are read when the ad
 * is hidden to decide whether the reward is granted. A rejected reward resolves the reward
 * listener to false straight away.
 */
package ad.mediation

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.mediation.adapter.applovin.AppLovinAdapter

class RewardedAdListener(
    val cachedRewardedAd: AppLovinRewardedAd
) : AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener,
    AppLovinAdLoadListener {

    /**
     * Set by the last playback-ended callback, and true only when that video was fully watched.
     */
    var videoCompleted = false
    /**
     * Becomes true once the reward is verified and is never reset on this listener.
     */
    var rewardVerified = false

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedRewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedRewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

        // After a successful display, metadata for this rewarded instance is requested with a
        // callback bound to the cached ad.
        cachedRewardedAd.metadataProvider.getMetadataForInstance(
            Constants.AdType.REWARDED,
            cachedRewardedAd.instanceId,
            ApplovinMetadataCallback(cachedRewardedAd)
        )
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        // Both flags are needed for a reward. For example, a verified reward with a video that was
        // not fully watched gives false.
        val success = rewardVerified && videoCompleted
        cachedRewardedAd.adDisplay.rewardListener.set(success)

        // Makes sure the reward listener is resolved before the close listener is set, so the
        // reward outcome is settled before the close is signalled.
        if (!cachedRewardedAd.adDisplay.rewardListener.isDone) {
            cachedRewardedAd.adDisplay.rewardListener.set(false)
        }

        cachedRewardedAd.adDisplay.closeListener.set(true)
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        cachedRewardedAd.fetchFuture.set(DisplayableFetchResult(cachedRewardedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        cachedRewardedAd.fetchFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    AppLovinAdapter.toRequestFailure(errorCode),
                    "No ads available from Applovin"
                )
            )
        )
    }

    /**
     * Video playback listener.
     */
    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {

    }

    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
        videoCompleted = fullyWatched
    }

    /**
     * Reward listener
     */

    override fun userOverQuota(appLovinAd: AppLovinAd, responseExtras: Map<String, String>) {

    }

    override fun userRewardRejected(appLovinAd: AppLovinAd, map: Map<String, String>) {
        cachedRewardedAd.adDisplay.rewardListener.set(false)
    }

    override fun userRewardVerified(appLovinAd: AppLovinAd, map: Map<String, String>) {
        rewardVerified = true
    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {

    }
}
