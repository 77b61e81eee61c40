/*
 * Routes log calls to two reporters by severity. debug and info go only to the local reporter,
 * while warning, error and fatal go to both, local first. Those three all use Report.Type.ERROR.
 */
package com.pollfish.internal.logger

import com.pollfish.internal.core.Result
import com.pollfish.internal.core.logger.PollfishLogger
import com.pollfish.internal.core.logger.Report
import com.pollfish.internal.core.logger.Reporter

internal class PollfishLoggerImpl(
  private val localReporter: Reporter,
  private val remoteReporter: Reporter,
) : PollfishLogger {

  override fun debug(message: String, e: Result.Error?) {
    localReporter.report(Report.Type.DEBUG, message, e)
  }

  override fun info(message: String, e: Result.Error?) {
    localReporter.report(Report.Type.INFO, message, e)
  }

  /**
   * Warning has no type of its own: it is reported as ERROR and also sent to the remote reporter.
   */
  override fun warning(message: String, e: Result.Error?) {
    localReporter.report(Report.Type.ERROR, message, e)
    remoteReporter.report(Report.Type.ERROR, message, e)
  }

  override fun error(message: String, e: Result.Error?) {
    localReporter.report(Report.Type.ERROR, message, e)
    remoteReporter.report(Report.Type.ERROR, message, e)
  }

  override fun fatal(message: String, e: Result.Error?) {
    localReporter.report(Report.Type.ERROR, message, e)
    remoteReporter.report(Report.Type.ERROR, message, e)
  }
}
