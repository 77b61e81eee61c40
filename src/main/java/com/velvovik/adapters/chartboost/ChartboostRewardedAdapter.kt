/*
 * Supplies a Chartboost Rewarded ad to the shared fullscreen base and reports onAdCompleted when
 * the SDK signals that the reward was earned.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.RewardEvent

class ChartboostRewardedAdapter(location: String, private val mediation: Mediation?)
    : ChartboostFullscreenAdapter(location), RewardedCallback {

    override fun createAd(): Ad = Rewarded(placementId, this, mediation)

    override fun onRewardEarned(event: RewardEvent) {
        onAdCompleted()
    }
}
