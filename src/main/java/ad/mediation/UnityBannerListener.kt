/*
 * Receives a Unity banner view's callbacks and turns them into the cached ad's outcome. A load
 * completes the fetch future with the cached ad itself. A failure completes it with a FetchFailure
 * that carries a mapped reason and Unity's message. Clicks go to the ad display's click stream,
 * and leaving the app is only logged.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView

class UnityBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val cachedAd: UnityBannerCachedAd
) : BannerView.Listener() {
    override fun onBannerClick(bannerAdView: BannerView) {
        Logger.debug("UnityAdsBannerCachedAd - onClick() triggered")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
        val fetchFailure: RequestFailure

        if (errorInfo.errorCode != null) {
            // Native and webview errors map to INTERNAL and NO_FILL to NO_FILL, while UNKNOWN or
            // any other code maps to UNKNOWN; for example, WEBVIEW_ERROR gives INTERNAL.
            fetchFailure = when (errorInfo.errorCode) {
                BannerErrorCode.NATIVE_ERROR,
                BannerErrorCode.WEBVIEW_ERROR -> RequestFailure.INTERNAL
                BannerErrorCode.NO_FILL -> RequestFailure.NO_FILL
                BannerErrorCode.UNKNOWN -> RequestFailure.UNKNOWN
                else -> RequestFailure.UNKNOWN
            }
        } else {
            // A null error code is treated as UNKNOWN.
            fetchFailure = RequestFailure.UNKNOWN
        }

        val fetchFailureInstance = FetchFailure(fetchFailure, errorInfo.errorMessage)
        fetchResult.set(DisplayableFetchResult(fetchFailureInstance))

        Logger.debug("UnityAdsBannerCachedAd - onFetchError() triggered with message \"${errorInfo.errorMessage}\"")
    }

    override fun onBannerLeftApplication(view: BannerView?) {
        Logger.debug(
            "UnityAdsBannerListener - onBannerLeftApplication -> ${view?.getPlacementId()}"
        )
    }

    override fun onBannerLoaded(bannerAdView: BannerView) {
        // Success hands back the cached ad itself as the displayable result, so a later show()
        // uses its stored BannerView.
        fetchResult.set(DisplayableFetchResult(cachedAd))
        Logger.debug("UnityAdsBannerCachedAd - onLoad() triggered")
    }

}
