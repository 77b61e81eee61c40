package com.pollfish.internal.domain

import com.pollfish.internal.domain.endpoint.SendToServerUseCase

/**
 * The use cases the survey panel's view model runs.
 */
internal class Interactor(
    val startFlowUseCase: StartFlowUseCase,
    val sendToServerUseCase: SendToServerUseCase,
    val reportErrorUseCase: ReportErrorUseCase
)
