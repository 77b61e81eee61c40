package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener

/**
 * AdMob banner listener that is tied to one cached banner and one fetch result future.
 */
class AdMobBannerListener(
    cachedBannerAd: CachedBannerAd2,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener()
