/*
 * Gives Java callers a static entry point that forwards an offer wall request to the event
 * reporter's auto-requesting. It passes the analytics event, the last adType argument and the
 * request's placement id, and returns the reporter's result.
 */
package ad.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.AnalyticsEvent
import com.fyber.offerwall.MediationEventReporter

object OfferWallRequests {

    /**
     * JvmStatic lets Java call this on the class directly, without going through INSTANCE.
     */
    @JvmStatic
    fun requestOfferWall(
        type: Constants.AdType,
        instanceId: String?,
        mediationRequest: MediationRequest,
        mediationEventReporter: MediationEventReporter,
        analyticsEvent: AnalyticsEvent,
        adType: Constants.AdType
    ) = mediationEventReporter
        .applyAutoRequesting(analyticsEvent, adType, mediationRequest.placementId)
}
