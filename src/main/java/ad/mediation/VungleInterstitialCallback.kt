/*
 * Turns Vungle playback callbacks for a cached interstitial into events on that ad's AdDisplay. A
 * view sends display success and then asks for the instance's metadata. An end signals close, an
 * error becomes a display error, and the remaining callbacks do nothing.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

internal class VungleInterstitialCallback(
    private val interstitialAd: VungleCachedInterstitialAd
) : PlayAdCallback {

    /**
     * Success is sent before the metadata request, so display is reported whether or not metadata
     * arrives.
     */
    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onImpression() triggered")
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        interstitialAd.metadataProvider.getMetadataForInstance(
                Constants.AdType.INTERSTITIAL,
                interstitialAd.instanceId,
                VungleMetadataCallback(interstitialAd)
        )
    }

    /**
     * The three-argument end callback is ignored. Closing is signalled only by the one-argument
     * overload.
     */
    override fun onAdEnd(id: String, completed: Boolean, wasSkipped: Boolean) {
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClose() triggered")
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdClick(id: String) {
        interstitialAd.onClick()
    }

    override fun onAdLeftApplication(id: String) {
    }

    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered")
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug(
                "VungleCachedInterstitialAd - onShowError() triggered - id: $id - message: ${exception.localizedMessage}."
        )
        // Each playback error is typed as INTERNAL_ERROR. VungleConstants maps the exception to
        // the request-failure category.
        val error = DisplayResult.Error(
            errorType = DisplayResult.ErrorType.INTERNAL_ERROR,
            description = exception.localizedMessage,
            requestFailure = VungleConstants.mapToRequestFailure(exception),
        )
        val displayResult = DisplayResult(error)
        interstitialAd.adDisplay.displayEventStream.sendEvent(displayResult)
    }

    override fun onAdRewarded(id: String) {
    }

    override fun creativeId(creativeId: String?) {
        // nothing to do
    }
}
