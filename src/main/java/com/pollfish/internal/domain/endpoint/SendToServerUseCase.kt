/*
 * Sends a request to a server endpoint as an async use case. UseCaseHandler hands the work to its
 * scheduler, and the scheduler's Runnable calls execute. execute first gets base params for the
 * request's configuration from the injected sync use case. It then bundles them with the endpoint
 * name and params into EndpointParams and returns the endpoint's blocking result to the
 * completion. An error from the base-params step is returned as is, and the endpoint is not
 * called.
 */
package com.pollfish.internal.domain.endpoint

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.AsyncUseCase
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.domain.usecase.UseCaseHandler
import com.pollfish.internal.model.BaseParams
import com.pollfish.internal.model.EndpointParams
import com.pollfish.internal.model.SdkConfiguration
import com.pollfish.internal.model.SendToServerParams

/**
 * Use case for sending data to server endpoint.
 *
 * @property endpoint the implementation of endpoint
 * @property useCaseHandler the handler performing threads
 * @property retrieveBaseParamsUseCase the use case retrieving base params
 */
internal class SendToServerUseCase(
    private val endpoint: Endpoint,
    retrieveBaseParamsUseCase: SyncUseCase<SdkConfiguration, BaseParams>,
    useCaseHandler: UseCaseHandler
) : AsyncUseCase<SendToServerParams, Unit>(useCaseHandler) {

    /**
     * The cast only changes the static type argument; generics are erased at runtime, so the same
     * instance is used and the cast itself cannot throw.
     */
    private val retrieveBaseParamsUseCase = retrieveBaseParamsUseCase as SyncUseCase<SdkConfiguration?, BaseParams>

    override fun execute(params: SendToServerParams?): Result<Unit> {
        if (params == null) return Result.Error.WrongOrNullParameters
        // Any result that is not an Error is treated as a Success, and its data becomes the base
        // params of the request.
        return when (val result = retrieveBaseParamsUseCase.invoke(params.configuration)) {
            is Result.Error -> result
            else -> endpoint.sendToServer(
                EndpointParams(
                    endpoint = params.endpoint,
                    params = params.params,
                    baseParams = (result as Result.Success<BaseParams>).data
                )
            )
        }
    }
}
