/*
 * When invoked, hides the fragment's request status container and shows its auction no-fill
 * container in its place.
 */
package ad.mediation

import android.view.View
import com.fyber.offerwall.PlacementDetailsFragment

internal class AuctionNoFillAction(
    private val fragment: PlacementDetailsFragment,
) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            requestStatusViews.statusContainer.visibility = View.GONE
            auctionNoFillContainer.visibility = View.VISIBLE
        }
    }
}
