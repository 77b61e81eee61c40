/*
 * A no-argument task that asks the APS slot loader, when one is set, to load the given rewarded
 * slot.
 */
package ad.mediation

import com.fyber.fairbid.adapters.APSAdapter

internal class ApsRewardedSlotLoader(private val slot: String) : Function0<Unit> {
    override fun invoke() {
        APSAdapter.slotLoader?.loadAPSRewardedSlot(slot)
    }
}
