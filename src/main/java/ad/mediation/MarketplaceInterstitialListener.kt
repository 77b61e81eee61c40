/*
 * Forwards interstitial ad callbacks into the cached ad's display state. An impression sends a
 * success result on the display stream, and a click sends true on the click stream. A close sets
 * the close listener to true rather than sending an event on a stream.
 */
package ad.mediation

import ad.events.AdError
import ad.events.AdEventListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

class MarketplaceInterstitialListener(val cachedInterstitialAd: MarketplaceCachedInterstitialAd) : AdEventListener {
    override fun onImpression() {
        Logger.debug("MarketplaceCachedInterstitialAd - onImpression() called")
        cachedInterstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onClick() {
        Logger.debug("MarketplaceCachedInterstitialAd - onClick() called")
        cachedInterstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onClose() {
        Logger.debug("MarketplaceCachedInterstitialAd - onClose() called")
        cachedInterstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdError(adError: AdError) {

    }
}
