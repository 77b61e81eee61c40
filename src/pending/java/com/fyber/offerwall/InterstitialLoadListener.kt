package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

/**
 * The constructor arguments are plain parameters, not properties, so nothing here keeps them.
 */
class InterstitialLoadListener(
    interstitialAd: InterstitialVideoConfig,
    fetchResult: SettableFuture<DisplayableFetchResult>
) : NewInterstitialListener {

}
