/*
 * Adapts a callback taking an error code and message into a start-failure event on the reporter's
 * SDK start reporter.
 */
package ad.mediation

import com.fyber.offerwall.MediationEventReporter

internal class SdkStartedFailReference(
    private val receiver: MediationEventReporter
) : Function2<Int, String, Unit> {
    override fun invoke(errorCode: Int, message: String) {
        receiver.sdkStartReporter.sendStartFailEvent(errorCode, message)
    }
}
