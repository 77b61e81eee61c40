/*
 * Reports a banner's lifecycle events. Click and impression are optional and default to no-ops;
 * start, load, failure and stop must be implemented.
 */
package ads.core

import mediation.BannerAd

interface AdViewListener {

    fun onStart(banner: BannerAd)

    fun onLoaded(banner: BannerAd, ad: AdInfo2)

    fun onFailed(banner: BannerAd, error: AdError2)

    fun onStop(banner: BannerAd)

    fun onAdClicked(banner: BannerAd) {}

    fun onAdImpression(banner: BannerAd, ad: AdInfo2) {}
}
