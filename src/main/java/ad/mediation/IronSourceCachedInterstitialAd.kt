/*
 * Wraps one ironSource demand-only interstitial instance as a cached ad. Availability is not
 * stored; it is asked of the ironSource SDK on each read. show first registers this ad in the
 * interstitial listener's activeAds under its instance name, and only then asks ironSource to show
 * it, so the entry exists before showing starts.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.ironsource.mediationsdk.IronSource

internal class IronSourceCachedInterstitialAd(
    val instance: String,
    val activityProvider: ActivityProvider,
    val interstitialListener: IronSourceInterstitialListener,
    metadataProvider: IronSourceInterceptor,
    val adDisplay: AdDisplay
) : CachedAd {
    val metadataProvider: MetadataProvider = metadataProvider

    override val isAvailable: Boolean
        get() = IronSource.isISDemandOnlyInterstitialReady(instance)

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedInterstitialAd - show() called")
        if (!IronSource.isISDemandOnlyInterstitialReady(instance)) {
            // When the instance is not ready, NOT_READY is sent on the display stream and the same
            // display is still returned.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            interstitialListener.activeAds.put(instance, this)
            IronSource.showISDemandOnlyInterstitial(instance)
        }

        return adDisplay
    }
}
