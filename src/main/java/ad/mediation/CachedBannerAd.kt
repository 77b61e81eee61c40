/*
 * Creates an ironSource demand-only banner layout when the object is constructed. The layout uses
 * the activity in the foreground at that moment and is sized SMART on large screens, BANNER
 * otherwise. Availability follows whether the layout currently holds a banner view. show() does
 * not attach the view itself: it sends a DisplayResult wrapping BannerDisplay(layout, instance) on
 * adDisplay's event stream and returns adDisplay, so whoever receives that event places the
 * banner.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout

internal class CachedBannerAd(
    private val instance: String,
    private val activityProvider: ActivityProvider,
    screenUtils: ScreenUtils,
    adDisplay: AdDisplay
) : CachedAd {
    val adDisplay: AdDisplay = adDisplay
    private val bannerPolicy: BannerPolicy = BannerPolicy

    /**
     * Built eagerly at construction, so the activity and the size are fixed then and not looked up
     * again at show time.
     */
    val bannerLayout: ISDemandOnlyBannerLayout = IronSource.createBannerForDemandOnly(
        activityProvider.foregroundActivity,
        getBannerSize(screenUtils)
    )

    override val isAvailable: Boolean
        get() {
            Logger.debug("IronSourceCachedBannerAd - isAvailable ${bannerLayout.bannerView != null}")
            return bannerLayout.bannerView != null
        }

    override fun show(): AdDisplay = adDisplay.apply {
        Logger.debug("IronSourceCachedBannerAd - show() called")

        adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                BannerDisplay(
                    bannerLayout,
                    instance
                )
            )
        )
    }

    companion object {
        @JvmStatic
        fun getBannerSize(screenUtils: ScreenUtils): ISBannerSize {
            // For example, when isLargeScreen is true the result is SMART; on any other screen it
            // is BANNER.
            return if (screenUtils.isLargeScreen) {
                ISBannerSize.SMART
            } else {
                ISBannerSize.BANNER
            }
        }
    }
}
