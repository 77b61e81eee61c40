/*
 * Environments the logger can name; only DEVELOPMENT exists.
 */
package com.pollfish.internal.core.logger

internal enum class Environment {
    DEVELOPMENT;

    companion object
}
