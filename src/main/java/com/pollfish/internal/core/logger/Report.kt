/*
 * Severity types a Reporter receives with each message.
 */
package com.pollfish.internal.core.logger

internal object Report {
    enum class Type { INFO, DEBUG, ERROR, FATAL, WARNING }
}
