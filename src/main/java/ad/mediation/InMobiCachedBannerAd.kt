/*
 * Loads an InMobi banner from programmatic markup and shows it later. loadPmn builds a frame sized
 * for the screen, then creates a banner with auto-refresh off. It hands the banner listener the
 * future that it returns to the caller. Null or empty markup completes that future at once with an
 * internal failure. show sends either a display that wraps the banner and its frame, or a
 * NOT_READY error, on the ad display's event stream.
 */
package ad.mediation

import android.content.Context
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.inmobi.ads.InMobiBanner

internal class InMobiCachedBannerAd(
        private val placementId: Long,
        private val context: Context,
        private val screenUtils: ScreenUtils,
        private val cpraExtra: Map<String, String>,
        val adDisplay: AdDisplay
) : CachedAd {

    private val future: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    var banner: InMobiBanner? = null

    private lateinit var adListener: InMobiCachedBannerListener
    lateinit var bannerFrame: FrameLayout

    override val isAvailable: Boolean get() = true

    override fun show(): AdDisplay {
        Logger.debug("InMobiCachedBannerAd - onShow() called")
        banner?.let {
            // banner and bannerFrame are both set in loadPmn, with the frame first, so a non-null
            // banner means the lateinit frame is initialized.
            val bannerDisplay = InMobiBannerDisplay(it, bannerFrame)
            adDisplay.displayEventStream.sendEvent(DisplayResult(bannerDisplay))
        } ?: run {
            adDisplay.displayEventStream.sendEvent(DisplayResult(
                    DisplayResult.Error(
                            DisplayResult.ErrorType.NOT_READY, "Error when showing",
                            RequestFailure.INTERNAL
                    )
            ))
        }
        return adDisplay
    }

    fun onClick() {
        Logger.debug("InMobiCachedBannerAd - onClick() triggered")
        adDisplay.clickEventStream.sendEvent(true)
    }

    fun loadPmn(pmnAd: PMNAd): SettableFuture<DisplayableFetchResult> {
        Logger.debug("InMobiCachedBannerAd - loadPmn() called. PMN = $pmnAd")
        // The listener gets this ad and the same future that this method returns.
        adListener = InMobiCachedBannerListener(this, future)
        pmnAd.markup?.takeIf { it.isNotEmpty() }?.also {
            bannerFrame = FrameLayout(context)
            // Large screens get a 728x90 dp leaderboard, and the rest get a 320x50 dp banner.
            val layoutParams = if (screenUtils.isLargeScreen) {
                FrameLayout.LayoutParams(screenUtils.dpToPx(728), screenUtils.dpToPx(90))
            } else {
                FrameLayout.LayoutParams(screenUtils.dpToPx(320), screenUtils.dpToPx(50))
            }
            InMobiBanner(context, placementId).apply {
                bannerFrame.addView(this, layoutParams)
                // The CPRA map is added last, so any key it shares with the default extras takes
                // its value.
                setExtras(InMobiDefaultExtras.extras + cpraExtra)
                setEnableAutoRefresh(false)
                setListener(adListener)
                // banner is stored before load starts, so show can find it whenever the listener
                // reports the load.
                banner = this
                load(it.toByteArray())
            }
        } ?: run {
            Logger.debug("InMobiCachedBannerAd - markup is null.")
            future.set(DisplayableFetchResult(FetchFailure(
                    RequestFailure.INTERNAL,
                    "PMN markup is null"
            )))
        }
        return future
    }
}
