/*
 * Writes each report to Android's log under the tag Pollfish, at the level matching its type, and
 * attaches the error's exception when there is one. ERROR and FATAL both go to the error level.
 */
package com.pollfish.internal.core.logger

import android.util.Log
import com.pollfish.internal.core.Result

internal class ConsoleReporter : Reporter {

    override fun report(type: Report.Type, message: String, error: Result.Error?) {
        when (type) {
            Report.Type.DEBUG -> Log.d(TAG, message, error?.exception)
            Report.Type.INFO -> Log.i(TAG, message, error?.exception)
            Report.Type.WARNING -> Log.w(TAG, message, error?.exception)
            Report.Type.ERROR, Report.Type.FATAL -> Log.e(TAG, message, error?.exception)
        }
    }

    private companion object {
        const val TAG = "Pollfish"
    }
}
