/*
 * An AdMob banner AdListener that takes a cached banner and a fetch future, but stores neither and
 * overrides no callbacks.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener

class AdMobBannerAdListener(
    cachedBannerAd: AdMobCachedBannerAd,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener()
