/*
 * Wraps one HyBid banner view as a cached ad. The constructor creates the view through the SDK
 * wrapper and attaches a listener that holds this ad. fetch either renders markup that was already
 * supplied or starts a zone load, then returns fetchFuture without setting it itself. show wraps
 * the view and sends it on adDisplay.
 */
package com.fyber.offerwall

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import ad.mediation.AdDisplayFactory
import ad.mediation.AnalyticsEventName
import ad.mediation.AbstractAd
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod
import net.pubnative.lite.sdk.views.HyBidAdView

class HyBidCachedBannerAd(
    verveSDKAPIWrapper: VerveSdkWrapper,
    context: Context,
    private val zoneId: String,
    private val appToken: String?,
    private val uiThreadExecutorService: ExecutorService
) : AbstractAd() {

    val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    private val hyBidListener: BannerAdViewListener = BannerAdViewListener(this, AnalyticsEventName())
    private val adView: HyBidAdView =
        verveSDKAPIWrapper.createAdView(context)
    val adDisplay: AdDisplay = AdDisplayFactory.createDisplay("newBuilder().build()")

    init {
        hyBidListener.setView(adView)
    }

    /**
     * Pre-supplied markup is rendered on the UI thread executor. Without markup, the call
     * configures mediation, size and viewable impression tracking, then loads by app token and
     * zone id.
     */
    fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        fetchOptions.pmnAd?.let {
            adView.setMediationVendor("f")
            // rendering runs on the UI thread executor
            uiThreadExecutorService.execute { adView.renderAd(it.getMarkup(), hyBidListener) }
        } ?: run {
            adView.setMediation(true)
            adView.setMediationVendor("f")
            // A tablet gets 728x90 and any other device gets 320x50.
            adView.setAdSize(
                if (fetchOptions.isTablet) AdSize.SIZE_728x90 else AdSize.SIZE_320x50
            )
            adView.load(appToken, zoneId, hyBidListener)
            adView.setTrackingMethod(ImpressionTrackingMethod.AD_VIEWABLE)
        }
        return fetchFuture
    }

    /**
     * This reports true whatever the state of the fetch.
     */
    override val isAvailable: Boolean
        get() = true

    override fun show(): AdDisplay {
        val displayable = HyBidBannerWrapper(adView)
        adDisplay.displayEventStream.sendEvent(DisplayResult(displayable))
        return adDisplay
    }


}
