/*
 * Receives each message with its severity and an optional error.
 */
package com.pollfish.internal.core.logger

import com.pollfish.internal.core.Result

internal interface Reporter {
    fun report(type: Report.Type, message: String, error: Result.Error?)
}
