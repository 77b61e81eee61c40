/*
 * Loads and shows a marketplace interstitial through a bridge. load passes the placement, the
 * auction response and the headers to the bridge, with an InterstitialLoadListener that carries
 * this object and the fetch future. cachedAd starts as null, so isAvailable reads false and show
 * does nothing until the ad is assigned.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import marketplace.MarketplaceBridge
import marketplace.MarketplaceInterstitialAd
import org.json.JSONObject

class MarketplaceCachedInterstitialAd(
    val activityProvider: ActivityProvider,
    val placementId: String,
    val marketplaceBridge: MarketplaceBridge,
    val adDisplay: AdDisplay
) : CachedInterstitialAdBase() {
    var cachedAd: MarketplaceInterstitialAd? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedInterstitialAd - load() called")
        marketplaceBridge.loadInterstitial(
            placementId,
            auctionResponseBody,
            headers,
            InterstitialLoadListener(this, fetchResult)
        )
    }

    override val isAvailable: Boolean
        get() = cachedAd?.isAvailable() ?: false

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedInterstitialAd - show() called")
        val activity = activityProvider.getForegroundActivity()
        // A missing foreground activity is reported as an INTERNAL_ERROR display result rather
        // than thrown, and the caller still gets adDisplay back.
        if (activity == null) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no foreground activity to show the interstitial",
                        null
                    )
                )
            )
        } else {
            // When cachedAd is null this line does nothing, and no event is sent on the display.
            cachedAd?.show(activity, MarketplaceInterstitialListener(this))
        }
        return adDisplay
    }
}
