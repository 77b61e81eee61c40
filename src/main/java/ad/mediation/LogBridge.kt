/*
 * Forwards LogSink messages to the FairBid Logger, with info-level messages written at debug
 * level.
 */
package ad.mediation

import com.fyber.fairbid.internal.Logger

object LogBridge : LogSink {
    override fun logError(message: String) {
        Logger.error(message)
    }

    override fun logWarning(message: String) {
        Logger.warn(message)
    }

    override fun logInfo(message: String) {
        Logger.debug(message)
    }
}
