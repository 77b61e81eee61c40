package ad.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.PlacementShow

/**
 * Requests a placement and shows its fill at once, handing the display result (or the request's
 * error) back; autoRequestBannerAction is what a retry of the request runs.
 */
interface AdRequester {
    /**
     * The actions are callbacks; autoRequestBannerAction gets the activity provider and the same
     * request, so a retry can run it again.
     */
    fun requestAd(
        mediationRequest: MediationRequest,
        onDisplayResultAction: (DisplayResult, PlacementShow, AdDisplay) -> Unit,
        onErrorAction: (Throwable) -> Unit,
        autoRequestBannerAction: (ActivityProvider, MediationRequest) -> Unit
    )
}
