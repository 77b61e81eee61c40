/*
 * Sends error, warning and debug messages to Android Log under the DT tag.
 */
package ad.mediation

import android.util.Log

object DtLogger : LogSink {
    override fun logError(message: String) {
        Log.e("DT", message)
    }

    override fun logWarning(message: String) {
        Log.w("DT", message)
    }

    override fun logDebug(message: String) {
        Log.d("DT", message)
    }
}
