/*
 * Pairs a report type with the error it concerns.
 */
package com.pollfish.internal.core.logger

import com.pollfish.internal.core.Result

internal data class ReporterParams(val type: Report.Type, val error: Result.Error)
