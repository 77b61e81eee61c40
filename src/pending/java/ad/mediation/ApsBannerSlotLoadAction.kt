/*
 * Requests an APS banner slot load of the given size and skips it when APSAdapter.c is null.
 */
package ad.mediation

import com.fyber.fairbid.adapters.APSAdapter

class ApsBannerSlotLoadAction(
    val slot: String,
    val width: Int,
    val height: Int
) : () -> Unit {
    override fun invoke() {
        APSAdapter.c?.loadAPSBannerSlot(slot, width, height)
    }
}
