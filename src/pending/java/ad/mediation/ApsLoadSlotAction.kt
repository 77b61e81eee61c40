/*
 * When invoked, loads the given APS interstitial slot, and skips the call when APSAdapter.c is
 * null.
 */
package ad.mediation

import com.fyber.fairbid.adapters.APSAdapter

class ApsLoadSlotAction(val slot: String) : () -> Unit {
    override fun invoke() {
        APSAdapter.c?.loadAPSInterstitialSlot(slot)
    }
}
