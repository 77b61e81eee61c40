/*
 * Gives the logging environment, which is DEVELOPMENT on every call.
 */
package com.pollfish.internal.logger

import com.pollfish.internal.core.logger.Environment

internal fun Environment.Companion.current(): Environment = Environment.DEVELOPMENT
