package ad.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.offerwall.PlacementShow

class FallbackShowHandler(
    val offerwall: PlacementShow,
    val fallbackCallback: Function0<Unit>,
    val display: AdDisplay
) : Function1<NetworkResult?, Unit> {
    /**
     * run returns Unit only for a non-null fallback result. A null result leaves shown null, and
     * then the original display goes to offerwall.bindDisplayListeners instead.
     */
    override fun invoke(fallbackNetworkResult: NetworkResult?) {
        val shown =
            fallbackNetworkResult?.run {
                offerwall.bindDisplayListeners(offerwall.showNetworkAd(this, fallbackCallback))
                Unit
            }
        if (shown == null) {
            Logger.debug("PlacementShow - No available fallback to show")
            offerwall.bindDisplayListeners(display)
        }
    }
}
