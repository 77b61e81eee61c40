package ad.mediation

import com.fyber.a_2
import com.fyber.fairbid.ads.OfferWall

/**
 * Forwards every message to the logger that matches the current SDK state.
 */
object LoggerDelegate : LogSink {
    /**
     * Resolved again on every access, not stored, so each message goes to whichever logger matches
     * the state at that moment.
     */
    private val LOGGER: LogSink
        get() = when {
            a_2.h() -> HBLogger
            OfferWall.isStarted() -> OfferWallLogger
            else -> DtLogger
        }

    override fun logInfo(message: String) {
        LOGGER.logInfo(message)
    }

    override fun logWarning(message: String) {
        LOGGER.logWarning(message)
    }

    override fun logError(message: String) {
        LOGGER.logError(message)
    }
}
