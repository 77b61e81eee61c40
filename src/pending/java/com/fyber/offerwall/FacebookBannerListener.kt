package com.fyber.offerwall

import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Banner listener tied to one banner and the future its fetch result completes.
 */
internal class FacebookBannerListener(
    bannerAd: FacebookBannerAd,
    fetchResult: SettableFuture<DisplayableFetchResult?>
) : AdListener {

}
