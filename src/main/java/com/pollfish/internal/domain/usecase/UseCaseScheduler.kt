package com.pollfish.internal.domain.usecase

import com.pollfish.internal.core.Result
import java.util.concurrent.Callable

/**
 * Scheduler provides means to execute use cases in order to avoid blocking behaviour
 *
 * Implementations of this scheduler will decide where to run use case tasks,
 * along with the way they want to handle the result of the run tasks
 */
interface UseCaseScheduler {

    /**
     * Run the given block, passing it to a scheduler capable of running it asynchronously
     *
     * @param block the task block to run async
     */
    fun execute(block: Runnable)

    /**
     * Run the given list of asynchronous tasks, returning the overall result
     *
     * @param R the type of the result expected from tasks
     * @param blocks the list of tasks to run
     * @return the overall success or an error result
     */
    fun <R> executeMultiple(blocks: List<Callable<Result<R>>>): Result<Unit>

    /**
     * Post result to context, capable of handling a success or an error result
     *
     * @param R the type of the context expecting result
     * @param completion the context to receive the result, expecting a result
     * @param result the result of the previously ran use case
     */
    fun <R> post(result: Result<R>, completion: (Result<R>) -> Unit)

    /**
     * Gracefully shutdown the running thread
     */
    fun shutdown()
}
