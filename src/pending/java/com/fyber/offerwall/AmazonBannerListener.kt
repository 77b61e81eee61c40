package com.fyber.offerwall

import com.amazon.device.ads.DTBAdBannerListener

/**
 * Receives Amazon banner callbacks on behalf of adAdapter.
 */
class AmazonBannerListener(
    adAdapter: ApsBannerAdapter
) : DTBAdBannerListener
