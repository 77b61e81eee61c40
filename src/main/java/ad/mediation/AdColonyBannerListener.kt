/*
 * Bridges AdColony banner callbacks into the mediation layer. A filled request stores the returned
 * view on the cached banner ad and completes the fetch future with that ad. A no-fill completes
 * the same future with a NO_FILL failure. Clicks become events on the cached ad's display.
 */
package ad.mediation

import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AdColonyBannerListener(
    val fetchResult: SettableFuture<DisplayableFetchResult>,
    val adColonyCachedBannerAd: AdColonyCachedBannerAd
) : AdColonyAdViewListener() {

    /**
     * Clicks are forwarded to the cached ad's display.
     */
    override fun onClicked(ad: AdColonyAdView) {
        this.adColonyCachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onRequestFilled(adColonyAdView: AdColonyAdView) {
        this.adColonyCachedBannerAd.also {
            it.adView = adColonyAdView

            Logger.debug("AdColonyCachedBannerAd: onRequestFilled called for zone id = ${it.zoneId}${it.pmnAd?.let { " and PMN = $it" }}")
        }.also {
            // The future is set only after adView is assigned in the previous block, so whoever is
            // woken by the result already finds the filled view.
            fetchResult.set(DisplayableFetchResult(this.adColonyCachedBannerAd))
        }
    }

    override fun onRequestNotFilled(zone: AdColonyZone) {
        this.adColonyCachedBannerAd.also {
            Logger.debug("AdColonyCachedBannerAd: onNoFill called for zone id = ${it.zoneId}${it.pmnAd?.let { " and PMN = $it" }}")
        }

        val fetchFailure = FetchFailure(RequestFailure.NO_FILL, "No fill for the zone")

        fetchResult.set(DisplayableFetchResult(fetchFailure))
    }
}
