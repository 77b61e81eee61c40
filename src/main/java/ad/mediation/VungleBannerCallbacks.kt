/*
 * Links Vungle's banner load and play callbacks to a VungleCachedBannerAd. BannerLoadCallback
 * completes the fetch's future, either with the cached banner on load or with a FetchFailure built
 * from the VungleException on error. BannerEventListener passes on clicks only and ignores every
 * other play event. MainThreadExecutor returns the SDK's UI executor from ServiceLocator.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException
import java.util.concurrent.ExecutorService

/**
 * Completes a Vungle banner's fetch: the cached banner on load, a FetchFailure on error.
 */
internal class BannerLoadCallback(
    private val bannerAd: VungleCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
    override fun onAdLoad(id: String) {
        Logger.debug("VungleCachedBannerAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedBannerAd - onFetchError() triggered - id: $id - message: ${exception.localizedMessage}.")
        // The failure pairs the request failure mapped from the exception with the exception's
        // message, which may be null.
        fetchResult.set(DisplayableFetchResult(FetchFailure(VungleConstants.mapToRequestFailure(exception), exception.message)))
    }
}

/**
 * Forwards a shown Vungle banner's clicks to its cached banner.
 */
internal class BannerEventListener(private val bannerAd: VungleCachedBannerAd) : PlayAdCallback {
    /**
     * Clicks are the one play event passed on; every other override returns Unit.
     */
    override fun onAdClick(id: String) = bannerAd.onClick()

    override fun creativeId(creativeId: String?) = Unit

    override fun onAdStart(id: String) = Unit

    override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) = Unit

    override fun onAdEnd(id: String) = Unit

    override fun onAdRewarded(id: String) = Unit

    override fun onAdLeftApplication(id: String) = Unit

    override fun onError(id: String, exception: VungleException) = Unit

    override fun onAdViewed(id: String) = Unit
}

/**
 * The SDK's main-thread executor.
 */
internal object MainThreadExecutor {
    fun get(): ExecutorService = ServiceLocator.uiExecutor
}
