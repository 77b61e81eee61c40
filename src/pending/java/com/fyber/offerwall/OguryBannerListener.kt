package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryBannerAdListener

/**
 * Listens for banner events and holds the fetch future to complete plus the cached banner.
 */
internal class OguryBannerListener(
    fetchResult: SettableFuture<DisplayableFetchResult?>,
    oguryCachedBannerAd: OguryCachedBannerAd
) : OguryBannerAdListener {

}
