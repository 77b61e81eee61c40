/*
 * Closes the given offerwall when invoked as a no-argument callback.
 */
package ad.mediation

import com.fyber.offerwall.Offerwall

class OfferwallCloseAction(private val offerwall: Offerwall) : Function0<Unit> {
    override fun invoke() {
        offerwall.close()
    }
}
