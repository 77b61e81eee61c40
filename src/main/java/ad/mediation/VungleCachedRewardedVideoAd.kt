/*
 * A rewarded video ad played through the static Vungle API. Both isAvailable and show use the
 * placement-specific Vungle call when placement is set and the instance-only call otherwise. show
 * sends NOT_READY when nothing can play, and otherwise starts playback with a callback bound to
 * this ad.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle

class VungleCachedRewardedVideoAd(
    val instanceId: String,
    private val globalConfig: AdConfig,
    val metadataProvider: VungleInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {

    var placement: String? = null

    /**
     * For example, placement "p" checks canPlayAd(instanceId, "p"), while a null placement checks
     * canPlayAd(instanceId).
     */
    override val isAvailable: Boolean
        get() = placement?.let { Vungle.canPlayAd(instanceId, it) } ?: Vungle.canPlayAd(
            instanceId
        )

    fun onClick() {
        Logger.debug("VungleCachedRewardedVideoAd - onClick() triggered")
        adDisplay.clickEventStream.sendEvent(true)

    }

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedRewardedVideoAd - show() called")
        val verveDisplay = adDisplay

        if (!isAvailable) {
            verveDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // Each show creates a new callback that reports events back to this ad.
            val adEventListener = RewardedVideoCallback(this)
            placement?.let { placementID ->
                Vungle.playAd(
                    instanceId, placementID,
                    globalConfig,
                    adEventListener
                )
            } ?: run {
                Vungle.playAd(
                    instanceId,
                    globalConfig, adEventListener
                )
            }
        }

        return verveDisplay
    }
}
