package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.BannerAdListener

/**
 * Receives Mintegral banner callbacks for bannerAd and its fetchResult future.
 */
internal class MintegralCachedBannerListener(
    bannerAd: MintegralCachedBannerAd,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdListener
