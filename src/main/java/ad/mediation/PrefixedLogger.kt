/*
 * Writes debug log lines prefixed with the current thread name, the descriptor and the identity
 * hash of a given object, then passes the message text through the supplied formatLog function.
 * Each message is built inside a lambda handed to Logger.debug rather than before the call.
 */
package ad.mediation

import com.fyber.fairbid.internal.Logger
import java.util.Locale

class PrefixedLogger(
    val loggerDescriptor: String,
    objectLogger: Any,
    val formatLog: (String) -> String
) {
    /**
     * Hex of the identity hash, so two instances with the same descriptor can be told apart in the
     * log.
     */
    val identityHash: String = Integer.toHexString(System.identityHashCode(objectLogger))

    private fun buildMessage(msg: String): String {
        return "${Thread.currentThread().name}: $loggerDescriptor ($identityHash) - " + formatLog(msg)
    }

    /**
     * A null format throws at the non-null assertion. Locale.ENGLISH keeps numbers formatted the
     * same on every device locale.
     */
    private fun buildFormattedMessage(format: String?, args: Array<out Any?>): String {
        return "${Thread.currentThread().name}: $loggerDescriptor ($identityHash) - " +
                formatLog(String.format(Locale.ENGLISH, format!!, *args))
    }

    fun debug(message: String) {
        Logger.debug { buildMessage(message) }
    }

    fun debugFormatted(format: String?, vararg args: Any?) {
        Logger.debug { buildFormattedMessage(format, args) }
    }
}
