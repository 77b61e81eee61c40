package com.fyber.offerwall

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import ad.mediation.AdCacheHolder

/**
 * Full-screen callback for an interstitial held in an AdCacheHolder.
 */
class CachedInterstitialCallback2(cachedAd: AdCacheHolder<AdManagerInterstitialAd>) :
  FullScreenContentCallback() {
}
