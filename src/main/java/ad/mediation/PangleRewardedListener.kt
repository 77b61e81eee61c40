/*
 * Turns Pangle rewarded-ad callbacks into calls on the owning PangleRewardedAdapter. Dismissal
 * reports a close, showing reports display success, and a click reports a click. An earned reward
 * is logged with its amount and name, then granted.
 */
package ad.mediation

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.fyber.fairbid.internal.Logger

class PangleRewardedListener(
    private val pangleRewardedAdapter: PangleRewardedAdapter
) : PAGRewardedAdInteractionListener {
    override fun onAdDismissed() {
        pangleRewardedAdapter.reportClose()
    }

    override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
        Logger.debug("PangleRewardedAdShowListener - onUserEarnedReward triggered with rewardItem containing rewardAmount = ${rewardItem.rewardAmount} for ${rewardItem.rewardName}")
        pangleRewardedAdapter.notifyRewardGranted()
    }

    /**
     * Reward failures are ignored, so no grant is issued and nothing is reported.
     */
    override fun onUserEarnedRewardFail(code: Int, message: String?) = Unit

    override fun onAdShowed() {
        pangleRewardedAdapter.reportDisplaySuccess()
    }

    override fun onAdClicked() {
        pangleRewardedAdapter.reportClick()
    }
}
