/*
 * Loads a marketplace banner through MarketplaceBridge and later shows it inside a new container
 * on the foreground activity. load passes the auction response and headers to the bridge, with a
 * BannerLoadListener bound to this object and the fetch future. show posts showBannerOnUi to the
 * UI executor and returns adDisplay immediately, so callers learn whether display succeeded or
 * failed only through its event stream.
 */
package ad.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import marketplace.BannerAd
import marketplace.MarketplaceBridge
import org.json.JSONObject
import java.util.concurrent.ExecutorService

internal class MarketplaceCachedBannerAd(
    private val activityProvider: ActivityProvider,
    private val uiThreadExecutorService: ExecutorService,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    val adDisplay: AdDisplay
) : CachedInterstitialAdBase() {

    /**
     * A constant, so it reads true whether or not a banner has been loaded.
     */
    override val isAvailable: Boolean = true

    /**
     * Assigned from outside this class; showBannerOnUi calls show on it only when it is non-null,
     * but it is passed to AdBannerWrapper either way.
     */
    var bannerAdapter: BannerAd? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedBannerAd - load() called")
        marketplaceBridge.loadBanner(placementId, auctionResponseBody, headers, BannerLoadListener(this, fetchResult))
    }

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedBannerAd - show() called")
        uiThreadExecutorService.execute {
            showBannerOnUi()
        }
        return adDisplay
    }

    private fun showBannerOnUi() {
        val activity: Activity? = activityProvider.getForegroundActivity()
        if (activity != null) {
            // The description and tag both carry the same fixed label, which lets the container be
            // found among the activity's views.
            val bannerContainer = BannerContainerView(activity).apply {
                contentDescription = "FmpNetwork_Banner"
                tag = "FmpNetwork_Banner"
            }
            val dtBanner = AdBannerWrapper(bannerAdapter, bannerContainer)
            bannerAdapter?.show(bannerContainer, MarketplaceBannerListener(this, dtBanner))
            adDisplay.displayEventStream.sendEvent(DisplayResult(dtBanner))
        } else {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no foreground activity to show the banner",
                        RequestFailure.UNKNOWN
                    )
                )
            )
        }
    }
}
