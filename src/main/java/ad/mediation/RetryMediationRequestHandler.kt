package ad.mediation

import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * A proxy to schedule a request on the Mediation Manager.
 *
 * This will kick off the mediation, flowing through the callback (if any).
 */
class RetryMediationRequestHandler(
    @JvmField val onRequest: ((ActivityProvider, MediationRequest) -> Unit)?,
    @JvmField val manager: MediationManager
) : (MediationRequest) -> Unit {
    override fun invoke(request: MediationRequest) {
        Logger.debug("MediationManager - Running automatic request for ${request.adType} - ${request.placementId}")
        // With a callback set, it gets the request and the manager's activity provider; otherwise
        // the manager runs the request itself.
        onRequest?.invoke(manager.contextReference, request) ?: manager.request(request)
    }
}
