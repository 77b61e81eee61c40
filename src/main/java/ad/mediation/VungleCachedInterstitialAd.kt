/*
 * Wraps the Vungle placement named by instanceId. Availability checks and playback both go through
 * the static Vungle API, using the user-ID overloads when userId is set. show returns adDisplay,
 * sending NOT_READY when the ad cannot play. Otherwise a VungleInterstitialCallback bound to this
 * object receives the playback events.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle

internal class VungleCachedInterstitialAd(
    val instanceId: String,
    private val globalConfig: AdConfig,
    metadataProvider: VungleInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {

    override val isAvailable: Boolean
        get() = userId?.let { Vungle.canPlayAd(instanceId, it) } ?: Vungle.canPlayAd(instanceId)

    val metadataProvider: MetadataProvider = metadataProvider

    /**
     * Set this before calling show so that the user-ID variants of canPlayAd and playAd are used.
     */
    var userId: String? = null

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedInterstitialAd - show() called")

        if (!isAvailable) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return adDisplay
        }

        val interstitialCallback = VungleInterstitialCallback(this)

        userId?.let {
            Vungle.playAd(instanceId, it, globalConfig, interstitialCallback)
        } ?: Vungle.playAd(instanceId, globalConfig, interstitialCallback)

        return adDisplay
    }

    fun onClick() {
        Logger.debug("VungleCachedInterstitialAd - onClick() triggered")
        adDisplay.clickEventStream.sendEvent(true)
    }
}
