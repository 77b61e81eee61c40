package ads.core

import adview.BannerAd

/**
 * Every callback receives its banner view, so one listener can serve several banners.
 */
interface AdViewListener {

    fun onStart(banner: BannerAd)

    fun onLoaded(banner: BannerAd, ad: AdInfo2)

    fun onFailed(banner: BannerAd, error: AdError2)

    fun onStop(banner: BannerAd)
}
