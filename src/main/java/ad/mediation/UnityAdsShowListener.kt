/*
 * Turns Unity Ads show callbacks for one cached fullscreen ad into events on that ad's display
 * streams. When a show starts, it emits display success and then requests the instance's metadata,
 * which AdMetadataCallback stores on the ad display. A click emits true on the click stream, and a
 * show failure emits a display error with a mapped error type. On completion it runs the caller's
 * onCloseAction with the completion state, then closes the cached ad.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

internal class UnityAdsShowListener(
    private val fullscreenCachedAd: FullscreenCachedAd,
    private val onCloseAction: (UnityAds.UnityAdsShowCompletionState) -> Unit
) : IUnityAdsShowListener {

    override fun onUnityAdsShowComplete(
        placementId: String,
        state: UnityAds.UnityAdsShowCompletionState
    ) {
        Logger.debug("UnityAdsFullscreenAdShowListener - ad for \"$placementId\" was closed " +
            "with state \"${state.name}\"")

        // The caller's action gets the completion state before fullscreenCachedAd.onClose() runs.
        onCloseAction(state)
        fullscreenCachedAd.onClose()
    }

    override fun onUnityAdsShowStart(placementId: String) {
        Logger.debug("${fullscreenCachedAd.name} - onImpression() triggered for instance id: ${fullscreenCachedAd.instanceId}")

        // Display success is signalled as soon as the show starts, before the metadata lookup
        // begins.
        fullscreenCachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

        // Metadata is looked up by ad type and instance id. Success or failure reaches the ad
        // display's reportAdMetadataListener through AdMetadataCallback.
        fullscreenCachedAd.metadataProvider.getMetadataForInstance(
            fullscreenCachedAd.adType,
            fullscreenCachedAd.instanceId,
            AdMetadataCallback(fullscreenCachedAd)
        )
    }

    override fun onUnityAdsShowClick(placementId: String) {
        Logger.debug("${fullscreenCachedAd.name} - onClick() for instance id: ${fullscreenCachedAd.instanceId} triggered")
        fullscreenCachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onUnityAdsShowFailure(
        placementId: String,
        error: UnityAds.UnityAdsShowError,
        message: String
    ) {
        Logger.debug("${fullscreenCachedAd.name} - onShowError() triggered for instance id: ${fullscreenCachedAd.instanceId} with message " +
            "\"$message\"")

        // Each show error maps to one ErrorType. For example, NO_CONNECTION becomes REQUEST_ERROR
        // and ALREADY_SHOWING becomes AD_REUSED. NOT_INITIALIZED and NOT_READY both become
        // NOT_READY, and VIDEO_PLAYER_ERROR, INTERNAL_ERROR and INVALID_ARGUMENT all become
        // INTERNAL_ERROR. The message is passed on, and the third Error argument is null.
        fullscreenCachedAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    when (error) {
                        UnityAds.UnityAdsShowError.NOT_INITIALIZED,
                        UnityAds.UnityAdsShowError.NOT_READY -> {
                            DisplayResult.ErrorType.NOT_READY
                        }

                        UnityAds.UnityAdsShowError.VIDEO_PLAYER_ERROR,
                        UnityAds.UnityAdsShowError.INTERNAL_ERROR -> {
                            DisplayResult.ErrorType.INTERNAL_ERROR
                        }

                        UnityAds.UnityAdsShowError.NO_CONNECTION -> {
                            DisplayResult.ErrorType.REQUEST_ERROR
                        }

                        UnityAds.UnityAdsShowError.ALREADY_SHOWING -> {
                            DisplayResult.ErrorType.AD_REUSED
                        }

                        UnityAds.UnityAdsShowError.TIMEOUT -> {
                            DisplayResult.ErrorType.TIMEOUT
                        }

                        UnityAds.UnityAdsShowError.INVALID_ARGUMENT -> {
                            DisplayResult.ErrorType.INTERNAL_ERROR
                        }
                    },
                    message,
                    null
                )
            )
        )
    }
}
