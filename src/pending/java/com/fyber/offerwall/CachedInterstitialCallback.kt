package com.fyber.offerwall

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import mediation.CachedAd

/**
 * Receives full-screen events for an interstitial held in the given cached ad.
 */
internal class CachedInterstitialCallback(
    cachedAd: CachedAd<InterstitialAd>
) : FullScreenContentCallback()
