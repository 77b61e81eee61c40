package ad.mediation

import android.view.View
import com.fyber.offerwall.l1

/**
 * Run on auction no-fill: hides one view and shows another on the given fragment.
 */
internal class AuctionNoFillAction(
    private val fragment: l1,
) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            j.b.visibility = View.GONE
            k.visibility = View.VISIBLE
        }
    }
}
