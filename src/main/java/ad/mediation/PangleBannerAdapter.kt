/*
 * Fits a loaded Pangle banner into the SDK's fetch and display flow. PangleBannerLoadListener
 * receives the load result: on success it stores the banner in the adapter's ad field and
 * completes fetchResult, and on error it turns the code into a FetchFailure through
 * PangleErrorMapper. show() then reads that same ad field. With no banner it sends NOT_READY;
 * otherwise it attaches the click and show listener and emits a display result wrapping the banner
 * in PangleBannerWrapper, which converts the requested dp size to pixels.
 */
package ad.mediation

import android.content.Context
import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * A Pangle banner: shown, it hands its view to the SDK and reports through [PangleBannerListener].
 */
class PangleBannerAdapter(
    instanceId: String,
    context: Context,
    activityProvider: ActivityProvider,
    uiExecutorService: ExecutorService,
    metadataProvider: PangleInterceptor,
    private val bannerSize: PAGBannerSize
) : AdapterBase<PAGBannerAd>(
    instanceId,
    context,
    activityProvider,
    uiExecutorService,
    metadataProvider,
    Constants.AdType.BANNER
), CachedAd {

    override val logPrefix: String
        get() = "PangleBannerAdapter"

    /**
     * True once the load listener has stored a banner, and false before that.
     */
    override val isAvailable: Boolean
        get() = ad != null

    override fun show(): AdDisplay {
        // Reads ad once into a local so that the null check and the later use both see the same
        // banner.
        val banner = ad
        if (banner == null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // The listener is attached before the display result is sent, so events from the shown
            // banner reach this adapter.
            banner.setAdInteractionListener(PangleBannerListener(this))
            adDisplay.displayEventStream.sendEvent(DisplayResult(PangleBannerWrapper(banner, bannerSize)))
        }
        return adDisplay
    }
}

/**
 * Stores the loaded Pangle banner on its adapter before completing the adapter's fetch.
 */
class PangleBannerLoadListener(private val adapter: PangleBannerAdapter) : PAGBannerAdLoadListener {
    override fun onAdLoaded(bannerAd: PAGBannerAd) {
        // Stored before fetchResult is completed, so whoever waits on the fetch already finds
        // isAvailable true and show() finds the banner.
        adapter.ad = bannerAd
        adapter.fetchResult.set(DisplayableFetchResult(adapter))
    }

    override fun onError(code: Int, message: String) {
        // Code 20001 becomes NO_FILL and code 4000 becomes ADAPTER_NOT_STARTED; any other code,
        // for example 40001, becomes UNKNOWN with the message "Pangle error 40001".
        adapter.onLoadError(PangleErrorMapper.toFetchFailure(code))
    }
}

/**
 * A Pangle banner's view as the SDK's banner, at the size it was requested.
 */
internal class PangleBannerWrapper(private val banner: PAGBannerAd, private val size: PAGBannerSize) : BannerWrapper {
    /**
     * The density is read once from the banner view's resources; both size getters multiply dp by
     * it.
     */
    private val density = banner.bannerView.resources.displayMetrics.density

    override fun canRefresh() = true

    /**
     * Destroys the Pangle banner whatever isQuickDestroy says and always reports success.
     */
    override fun destroyBanner(isQuickDestroy: Boolean): Boolean {
        banner.destroy()
        return true
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: a 50 dp height at density 2.75 gives 137.5 + 0.5 =
     * 138.0, so 138 px.
     */
    override fun getAdHeight() = (size.height * density + 0.5f).toInt()

    override fun getAdWidth() = (size.width * density + 0.5f).toInt()

    override fun getRealBannerView(): View = banner.bannerView

    override fun isViewAvailable() = true

    override fun isUsingFullWidth() = false

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) = Unit
}
