/*
 * Logging calls, one per severity, each taking a message and an optional error.
 */
package com.pollfish.internal.core.logger

import com.pollfish.internal.core.Result

internal interface PollfishLogger {
    fun debug(message: String, e: Result.Error?)
    fun info(message: String, e: Result.Error?)
    fun warning(message: String, e: Result.Error?)
    fun error(message: String, e: Result.Error?)
    fun fatal(message: String, e: Result.Error?)
}
