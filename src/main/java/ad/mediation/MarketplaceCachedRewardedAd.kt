/*
 * Wraps a marketplace rewarded ad so mediation can load it from an auction response and show it
 * later. load passes the placement, auction body and headers to the bridge with a
 * MarketplaceRewardedLoadListener. That listener stores the loaded ad in marketplaceAd and
 * completes the fetch future. show needs a foreground activity and reports its outcome through the
 * shared AdDisplay, which it returns to the caller.
 */
package ad.mediation

import android.app.Activity

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import marketplace.MarketplaceBridge
import marketplace.MarketplaceRewardedAd

import org.json.JSONObject

class MarketplaceCachedRewardedAd(
    private val activityProvider: ActivityProvider,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    val adDisplay: AdDisplay,
) : CachedInterstitialAdBase() {

    /**
     * Null until the load listener assigns it; both availability and show depend on it.
     */
    var marketplaceAd: MarketplaceRewardedAd? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedRewardedAd - load() called")
        marketplaceBridge.loadRewardedAd(
            placementId,
            auctionResponseBody,
            headers,
            MarketplaceRewardedLoadListener(this, fetchResult)
        )
    }

    /**
     * Reads false before a successful load, because marketplaceAd is still null.
     */
    override val isAvailable: Boolean get() = marketplaceAd?.isAvailable() ?: false

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedRewardedAd - show() called")
        activityProvider.getForegroundActivity().also {
            // Without a foreground activity the ad cannot be shown, so an internal error is sent
            // on the display stream instead, and the returned AdDisplay carries it.
            if (it == null) {
                adDisplay.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no foreground activity to show the rewarded ad",
                            null
                        )
                    )
                )
            } else {
                // If marketplaceAd is still null, nothing is shown and no display event is sent
                // from here.
                marketplaceAd?.show(it, MarketplaceRewardedAdListener(this))
            }
        }
        return adDisplay
    }
}
