/*
 * Extension helpers on FetchOptions: one finds the network model matching the fetch's network
 * name, ad type and instance ID, and one gives a display name for the ad type.
 */
package ad.mediation

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

internal fun FetchOptions.findNetworkModel(): NetworkModel? =
    this.placement
        .takeUnless { it == Placement.DUMMY_PLACEMENT }
        ?.adUnits
        ?.flatMap { it.networkModels }
        ?.find { model ->
            model.name == networkName &&
                    model.adType == adType &&
                    model.instanceId == networkInstanceId
        }

internal fun FetchOptions.adTypeName(): String = when (adType) {
    // Only banners with an MREC size are named "MREC"; a banner without internal options falls
    // through to adType.toString().
    Constants.AdType.BANNER -> when (internalBannerOptions?.bannerSize) {
        BannerSize.MREC -> "MREC"
        else -> adType.toString()
    }
    else -> adType.toString()
}
