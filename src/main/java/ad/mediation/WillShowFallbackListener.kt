package ad.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.offerwall.PlacementShow

/**
 * Shows the fallback found for a winner that failed to show; with none, the failed display's
 * events go on to the placement's display.
 */
class WillShowFallbackListener(
    private val placementShow: PlacementShow,
    private val onWillShow: () -> Unit,
    private val failedDisplay: AdDisplay,
) : (NetworkResult?) -> Unit {
    override fun invoke(fallback: NetworkResult?) {
        val display = if (fallback == null) failedDisplay else placementShow.showNetworkAd(fallback, onWillShow)
        placementShow.bindDisplayListeners(display)
    }
}
