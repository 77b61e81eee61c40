package com.fyber.offerwall

import ad.mediation.AnalyticsEventName
import ad.mediation.DisplayableAdapter
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

internal class VerveRewardedListener(
    verveRewardedAdapter: DisplayableAdapter<HyBidRewardedAd, Any, Any>,
    verveErrorHelper: AnalyticsEventName
) : HyBidRewardedAd.Listener {

    /**
     * Must be assigned before first read, or lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var rewardedAd: HyBidRewardedAd

}
