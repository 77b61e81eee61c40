package com.fyber.offerwall

import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.placement.Placement

/**
 * The constructor arguments are not stored, and the class adds no members of its own.
 */
class HyprMxBannerListener(
    cachedAd: HyprMxCachedBannerAd,
    placement: Placement
) : HyprMXBannerListener
