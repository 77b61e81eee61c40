/*
 * Wraps a HyBid rewarded ad for the mediation layer. Construction picks the markup or zone-only
 * creation path, and availability follows the ad's readiness. Showing either starts the ad or
 * reports NOT_READY on the shared ad display.
 */
package com.fyber.offerwall

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import ad.mediation.AnalyticsEventName
import ad.mediation.AbstractAd
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

abstract class HyBidRewardedDisplay(
    verveSDKAPIWrapper: VerveSdkWrapper,
    context: Context,
    zoneId: String,
    adMarkup: String?,
    val adDisplay: AdDisplay,
) : AbstractAd() {

    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    val rewardedAd: HyBidRewardedAd

    init {
        val listener = VerveRewardedListener(this, AnalyticsEventName())
         rewardedAd = if (adMarkup != null) {
            verveSDKAPIWrapper.createRewardedAdWithMarkup(context, zoneId, adMarkup, listener)
        } else {
            verveSDKAPIWrapper.createRewardedAd(context, zoneId, listener)
        }

        // The listener is built before the ad exists, so its ad reference can only be filled in
        // after creation.
        listener.rewardedAd = rewardedAd
    }

    override val isAvailable: Boolean get() = rewardedAd.isReady

    override fun show(): AdDisplay {
        if (rewardedAd.isReady) {
            rewardedAd.show()
        } else {
            // The same ad display is returned either way, so callers see the not-ready outcome
            // through its event stream.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
