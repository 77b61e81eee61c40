package com.fyber.offerwall

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Neither the cached ad passed in nor the earned reward is used; both callbacks keep their default
 * behaviour.
 */
class RewardedAdCallback(rewardedVideoAd: CachedRewardedVideoAd) : FullScreenContentCallback(),
        OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {}
}
