/*
 * Shows an ironSource demand-only rewarded video for one instance id and reports the result
 * through the given AdDisplay. Availability is read directly from ironSource for that id. Before
 * showing, the ad registers itself in the shared rewarded listener's map under its id.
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

class CachedRewardedAd(
    @JvmField val instanceId: String,
    @JvmField val activityProvider: ActivityProvider,
    @JvmField val rewardedListener: IronSourceCachedRewardedListener,
    ironSourceInterceptor: IronSourceInterceptor,
    @JvmField val adDisplay: AdDisplay
) : CachedAd {

    @JvmField
    val metadataProvider: MetadataProvider = ironSourceInterceptor

    override val isAvailable: Boolean
        get() = IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedRewardedAd - show() called")

        // Availability is checked again at show time. An instance that is not ready only emits
        // NOT_READY on the display stream, and the same AdDisplay is returned either way.
        if (!IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // make sure we know which instance has shown
            rewardedListener.rewardedAds[instanceId] = this

            // show video
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        }

        return adDisplay
    }
}
