/*
 * Combines the shared Ogury fetch listener base, typed for cached interstitials, with Ogury's
 * interstitial listener interface, and adds no members of its own.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryInterstitialAdListener

internal class OguryInterstitialCallback(fetchResult: SettableFuture<DisplayableFetchResult>, cachedInterstitialAd: CachedOguryInterstitial) : OguryFetchListener<CachedOguryInterstitial>(fetchResult, cachedInterstitialAd), OguryInterstitialAdListener
