/*
 * Routes a reporter request to the logger method that matches its report type, passing the error
 * along with a message, and returns success once that is done; a null request yields a
 * wrong-or-null-parameters error instead.
 */
package com.pollfish.internal.domain

import com.pollfish.internal.core.Result
import com.pollfish.internal.core.logger.PollfishLogger
import com.pollfish.internal.core.logger.Report
import com.pollfish.internal.core.logger.ReporterParams
import com.pollfish.internal.domain.usecase.AsyncUseCase
import com.pollfish.internal.domain.usecase.UseCaseHandler
import common.EmptyResult

internal class ReportErrorUseCase(
    private val logger: PollfishLogger,
    useCaseHandler: UseCaseHandler
) : AsyncUseCase<ReporterParams, EmptyResult>(useCaseHandler) {

    override fun execute(parameter: ReporterParams?): Result<EmptyResult> {
        return parameter?.run {
            // Uses the wrapped exception's own message when it has one and falls back to the
            // error's description only when that message is null.
            val message = error.exception.message ?: error.description
            // A report type with no branch here logs nothing but still returns success.
            when(this.type) {
                Report.Type.INFO -> logger.info(message, error)
                Report.Type.DEBUG -> logger.debug(message, error)
                Report.Type.ERROR -> logger.error(message, error)
                Report.Type.FATAL -> logger.fatal(message, error)
                Report.Type.WARNING -> logger.warning(message, error)
                else -> {}
            }
            Result.Success(EmptyResult)
        } ?: Result.Error.WrongOrNullParameters
    }
}
