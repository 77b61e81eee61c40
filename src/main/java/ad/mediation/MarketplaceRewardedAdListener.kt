/*
 * Translates marketplace rewarded ad events into updates on the cached ad's AdDisplay streams and
 * listeners, covering clicks, impressions, rewards and closes.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import marketplace.AdError
import marketplace.RewardedAdEventListener

class MarketplaceRewardedAdListener(@JvmField val cachedRewardedAd: MarketplaceCachedRewardedAd) : RewardedAdEventListener {

    /**
     * Errors change nothing on the AdDisplay.
     */
    override fun onError(adError: AdError) {
        // no-op
    }

    override fun onClick() {
        Logger.debug("MarketplaceCachedRewardedAd - onClick() called")

        cachedRewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onClose() {
        Logger.debug("MarketplaceCachedRewardedAd - onClose() called")

        // Sets the reward to false only when no reward arrived before the close. This keeps the
        // reward result from staying pending and avoids overwriting an earlier true.
        if (!cachedRewardedAd.adDisplay.rewardListener.isDone) {
            cachedRewardedAd.adDisplay.rewardListener.set(false)
        }

        cachedRewardedAd.adDisplay.closeListener?.set(true)
    }

    override fun onImpression() {
        Logger.debug("MarketplaceCachedRewardedAd - onImpression() called")

        cachedRewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onReward() {
        Logger.debug("MarketplaceCachedRewardedAd - onReward() called")

        cachedRewardedAd.adDisplay.rewardListener?.set(true)
    }
}
