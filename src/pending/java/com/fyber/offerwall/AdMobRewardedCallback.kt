package com.fyber.offerwall

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener

/**
 * Receives both full-screen content events and reward events for a rewarded ad.
 */
class AdMobRewardedCallback(rewardedVideoAd: RewardedVideoAd) : FullScreenContentCallback(), OnUserEarnedRewardListener {
}
