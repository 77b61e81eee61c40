package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryOptinVideoAdListener

/**
 * Receives Ogury opt-in video ad callbacks for a rewarded ad fetch.
 */
internal class OguryOptinRewardedAdListener(
    fetchResult: SettableFuture<DisplayableFetchResult>,
    cachedRewardedAd: OguryCachedRewardedAd
) : OguryFetchListener<OguryCachedRewardedAd>(fetchResult, cachedRewardedAd), OguryOptinVideoAdListener
