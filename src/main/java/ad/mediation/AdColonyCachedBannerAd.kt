/*
 * Requests an AdColony banner for one zone, either as a plain request or with programmatic markup,
 * and later hands the loaded view to the display pipeline. Both load methods pick the banner size
 * from the screen and pass an AdColonyBannerListener that holds the fetch future and this ad.
 * adView stays null until something assigns it, and both isAvailable and show depend on it. show
 * reports either a wrapped view or NOT_READY on the AdDisplay event stream.
 */
package ad.mediation

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd

class AdColonyCachedBannerAd(
    val zoneId: String,
    val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay
) : AbstractAd() {

    constructor(zoneId: String, screenUtils: ScreenUtils): this(zoneId, screenUtils, AdDisplayFactory.createDisplay("newBuilder().build()"))

    var adView: AdColonyAdView? = null
    var pmnAd: PMNAd? = null

    fun loadAd(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("AdColonyCachedBannerAd - load() called for zon id = $zoneId")

        val adColonyListener = AdColonyBannerListener(fetchResult, this)

        // Large screens get the leaderboard size and all others the standard banner, in both load
        // paths.
        val bannerSize = when {
            screenUtils.isLargeScreen -> AdColonyAdSize.LEADERBOARD
            else -> AdColonyAdSize.BANNER
        }
        AdColony.requestAdView(zoneId, adColonyListener, bannerSize, AdColonyAdOptions())
    }

    fun loadPmnAd(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("AdColonyCachedBannerAd - loadPmn() called for zone id $zoneId and PMN = $pmnAd")
        this.pmnAd = pmnAd

        val adColonyListener = AdColonyBannerListener(fetchResult, this)

        val bannerSize = when {
            screenUtils.isLargeScreen -> AdColonyAdSize.LEADERBOARD
            else -> AdColonyAdSize.BANNER
        }
        // The PMN markup goes in the adm option; apart from that, the request matches the one in
        // loadAd.
        AdColony.requestAdView(zoneId, adColonyListener, bannerSize, AdColonyAdOptions().apply{
            setOption("adm", pmnAd.markup)
        })
    }

    override val isAvailable get() = adView != null

    /**
     * Returns the same AdDisplay in both cases, so a caller learns the outcome only from the event
     * sent on its stream.
     */
    override fun show(): AdDisplay {
        Logger.debug("AdColonyCachedBannerAd - show() called")
        adView?.run{
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    AdColonyBannerWrapper(
                        this,
                        screenUtils
                    )
                )
            )
        } ?: run {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
