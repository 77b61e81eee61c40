package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.MyTargetView

/**
 * Banner view listener tied to one cached banner and the future its fetch result completes.
 */
internal class MyTargetBannerListener(
    bannerAd: MyTargetCachedBannerAd,
    fetchResult: SettableFuture<DisplayableFetchResult?>
) : MyTargetView.MyTargetViewListener {

}
