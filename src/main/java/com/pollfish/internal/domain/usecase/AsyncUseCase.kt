package com.pollfish.internal.domain.usecase

import com.pollfish.internal.core.Result
import java.util.concurrent.Callable

/**
 * Asynchronous use case, capable of providing exception error result
 *
 * @constructor Creates a new async use case
 *
 * @param P the request object to the use case
 * @param R the response object of the use case
 * @property useCaseHandler the handler for scheduling and executing the use case
 */
internal abstract class AsyncUseCase<in P, R>(private val useCaseHandler: UseCaseHandler) {

    /**
     * This method should not be exposed publicly
     *
     * @param T the return type of the designated result from the given task
     * @param block the list of tasks to execute
     * @return the awaited result of the list of the given tasks
     */
    internal fun <T> executeAll(block: List<Callable<Result<T>>>) =
        useCaseHandler.executeMultiple(block)

    /**
     * Async invoke for given request
     *
     * @param params the request params of the invocation
     * @param completion the completion block to run after execution
     */
    open operator fun invoke(params: P, completion: (Result<R>) -> Unit) =
        useCaseHandler.execute(this, params, completion)


    /**
     * Async invoke without request params
     *
     * @param completion the completion block to run after execution
     */
    open operator fun invoke(completion: (Result<R>) -> Unit) =
        useCaseHandler.execute(this, completion)


    /**
     * Runs the actual business logic
     *
     * @param params the request param of the invocation
     * @return the result object, either an error or success
     */
    internal abstract fun execute(params: P? = null): Result<R>
}
