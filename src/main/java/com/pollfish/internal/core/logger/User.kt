/*
 * Identifies a user by id and IP address for logging.
 */
package com.pollfish.internal.core.logger

internal data class User(val id: String, val ipAddress: String)
