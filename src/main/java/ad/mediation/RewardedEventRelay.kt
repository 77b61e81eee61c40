/*
 * Relays rewarded-ad callbacks to the owning fragment only when the placement ID string matches
 * the owner's placement. Availability records impression data, while unavailability, request start
 * and hide update the owner's state; the remaining callbacks do nothing.
 */
package ad.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener
import java.util.concurrent.ExecutionException

internal class RewardedEventRelay(private val owner: FullScreenPlacementDetailsFragment) : RewardedListener {
    override fun onAvailable(placementId: String) {
        if (owner.placement.idString == placementId) {
            // InterruptedException and ExecutionException thrown while fetching or recording the
            // impression data are printed and not rethrown.
            try {
                owner.onImpressionRecorded(owner.getImpressionData()!!)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }
    }

    override fun onUnavailable(placementId: String) {
        if (owner.placement.idString == placementId) {
            owner.showRequestCompletedState()
        }
    }

    override fun onRequestStart(placementId: String) {
        if (owner.placement.idString == placementId) {
            owner.showRequestingState()
        }
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {}
    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {}
    override fun onClick(placementId: String) {}
    override fun onHide(placementId: String) {
        if (owner.placement.idString == placementId) {
            owner.onAdHidden()
        }
    }

    override fun onCompletion(placementId: String, rewarded: Boolean) {}
}
