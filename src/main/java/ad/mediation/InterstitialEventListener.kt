/*
 * Relays interstitial events to one placement's details fragment, acting only when the event's
 * placement ID equals that fragment's placement ID. Availability records an impression, a request
 * start shows the requesting state, and hide and unavailability update the fragment. Click, show
 * and show failure do nothing.
 */
package ad.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import java.util.concurrent.ExecutionException

internal class InterstitialEventListener(val adapter: FullScreenPlacementDetailsFragment) : InterstitialListener {
    override fun onAvailable(placementId: String) {
        if (adapter.placement.idString == placementId) {
            try {
                // Interruption and execution failures while getting the impression data are
                // printed and otherwise ignored; a null result throws from the !! operator.
                adapter.onImpressionRecorded(adapter.getImpressionData()!!)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }
    }


    override fun onHide(placementId: String) {
        if (adapter.placement.idString == placementId) {
            adapter.onAdHidden()
        }
    }

    override fun onClick(placementId: String) {
    }

    override fun onRequestStart(placementId: String) {
        if (adapter.placement.idString == placementId) {
            adapter.showRequestingState()
        }
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
    }

    override fun onUnavailable(placementId: String) {
        if (adapter.placement.idString == placementId) {
            // An unavailable placement counts as a completed request, so the fragment leaves its
            // requesting state without recording an impression.
            adapter.showRequestCompletedState()
        }
    }
}
