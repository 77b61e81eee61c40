/*
 * Adapts an (Int, String) function call into a call on the receiver, passing both arguments
 * unchanged.
 */
package ad.mediation

import com.fyber.offerwall.f_2

class ReportSdkStartedFailFunction(private val receiver: f_2) : Function2<Int, String, Unit> {
    override fun invoke(code: Int, used: String) {
        receiver.b(code, used)
    }
}
