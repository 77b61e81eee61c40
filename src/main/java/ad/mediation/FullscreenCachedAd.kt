/*
 * Base for Unity Ads fullscreen ads, where subclasses supply the ad type, a log name and a
 * show-completion callback. The isReady flag gates both availability and showing. show() first
 * needs isReady to be true and then a foreground activity. With both, it calls UnityAds.show using
 * instanceId as the placement and a UnityAdsShowListener that carries this ad and the callback.
 * Otherwise it posts NOT_READY, or an INTERNAL_ERROR when there is no activity, on adDisplay's
 * stream. The same adDisplay is returned in every case.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.UnityAds
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class FullscreenCachedAd(
    metadataProvider: UnityAdsInterceptor,
    val adDisplay: AdDisplay,
    val activityProvider: ActivityProvider,
    val instanceId: String
) : AbstractAd() {
    val metadataProvider: MetadataProvider = metadataProvider

    abstract val adType: Constants.AdType
    abstract val name: String

    /**
     * Handed to the show listener together with this ad.
     */
    abstract val showCompletionCallback: (UnityAds.UnityAdsShowCompletionState) -> Unit

    /**
     * Starts false, so show() answers NOT_READY and isAvailable is false until something sets this
     * flag to true.
     */
    val isReady = AtomicBoolean(false)

    open fun onClose() {
        Logger.debug("$name - onClose() for instance id: $instanceId triggered")
        // Completing closeListener with true signals the close to anyone waiting on this
        // adDisplay.
        adDisplay.closeListener.set(true)
    }

    final override val isAvailable: Boolean
        get() = isReady.get()

    /**
     * Inside apply, displayEventStream and the returned value both refer to adDisplay.
     */
    final override fun show(): AdDisplay = adDisplay.apply {
        Logger.debug("$name - show() triggered")

        // Readiness is checked first, so a missing activity is reported only for an ad that is
        // ready.
        if (isReady.get()) {
            val activity = activityProvider.foregroundActivity
            if (activity != null) {
                UnityAds.show(
                    activity,
                    instanceId,
                    UnityAdsShowListener(
                        this@FullscreenCachedAd,
                        showCompletionCallback,
                    )
                )
            } else {
                displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            }
        } else {
            displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }

}
