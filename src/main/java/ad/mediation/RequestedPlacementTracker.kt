/*
 * Remembers in memory which placement ids have had a first tracked request. A placement is claimed
 * only once, only for a request that is not a test-suite, auto or refresh request, and only when
 * its default ad unit enables first-request tracking.
 */
package ad.mediation

import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement

internal object RequestedPlacementTracker {
    private val registeredPlacements = LinkedHashSet<Any>()

    /**
     * Synchronized so that the contains check and the add act as one step across threads.
     */
    @Synchronized
    fun tryClaimPlacement(mediationRequest: MediationRequest, placement: Placement): Boolean {
        val shouldClaimPlacement = !mediationRequest.isTestSuiteRequest
                && placement.defaultAdUnit.trackFirstRequest
                && !mediationRequest.isAutoRequest
                && !mediationRequest.isRefresh
                && registeredPlacements.contains(placement.id).not()

        if (shouldClaimPlacement) {
            registeredPlacements.add(placement.id)
        }

        return shouldClaimPlacement
    }
}
