/*
 * Reuses the HyBid rewarded display flow for a banner zone, passing no ad markup.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.offerwall.HyBidRewardedDisplay
import com.fyber.offerwall.VerveSdkWrapper

internal class VerveBannerAd(
    verveSDKAPIWrapper: VerveSdkWrapper,
    context: Context,
    zoneId: String,
    adDisplay: AdDisplay
) : HyBidRewardedDisplay(
    verveSDKAPIWrapper,
    context,
    zoneId,
    adMarkup = null,
    adDisplay
)
