package com.pollfish.internal.domain.usecase

import com.pollfish.internal.core.Result
import java.util.concurrent.Callable

/**
 * Async handler capable of coordinating threads and passing the result of running threads
 *
 * @property useCaseScheduler the implementation of the handler coordinating the use case
 */
internal class UseCaseHandler private constructor(private val useCaseScheduler: UseCaseScheduler) {

    /**
     * Holds the singleton instance and the scheduler it is created with
     */
    companion object {

        /**
         * The singleton is created lazily without any locking, so concurrent first calls may each
         * build an instance.
         */
        private var INSTANCE: UseCaseHandler? = null

        /**
         * getInstance throws UninitializedPropertyAccessException if no scheduler has been
         * injected before the first call.
         */
        private lateinit var scheduler: UseCaseScheduler

        /**
         * Returns a singleton instance of the [UseCaseHandler]
         *
         * @return the singleton instance
         */
        fun getInstance() = INSTANCE ?: UseCaseHandler(scheduler).also { INSTANCE = it }

        /**
         * Inject the given scheduler, used when creating the singleton instance
         *
         * @param scheduler the scheduler to be injected
         */
        fun inject(scheduler: UseCaseScheduler) {
            // This only affects an instance created later; an existing singleton keeps its
            // original scheduler.
            UseCaseHandler.scheduler = scheduler
        }
    }

    /**
     * Post result to context, capable of handling a success or an error result
     *
     * @param R the type of the context expecting result
     * @param result the result of the previously ran use case
     * @param completion the context to receive the result, expecting a result
     */
    private fun <R> post(result: Result<R>, completion: (Result<R>) -> Unit) =
        useCaseScheduler.post(result, completion)

    /**
     * Executes the given use case capable of running async tasks, receiving inputs and returning a result
     *
     * @param P the type of the request param to the use case
     * @param R the type of the result of the use case
     * @param useCase the use case capable of handling async tasks
     * @param params the request param to the use case
     * @param completion the completion block for getting the result of the use case
     */
    fun <P, R> execute(
        useCase: AsyncUseCase<P, R>,
        params: P,
        completion: (Result<R>) -> Unit
    ) {
        // The use case runs on the scheduler, and the scheduler's post then delivers the result to
        // the completion, so the scheduler decides which thread the completion runs on.
        useCaseScheduler.execute(Runnable {
            val result = useCase.execute(params)
            post(result, completion)
        })
    }

    /**
     * Run the given list of asynchronous tasks, returning the overall result
     *
     * @param R the type of the result expected from tasks
     * @param blocks the list of tasks to run
     * @return the overall success or an error result
     */
    fun <R> executeMultiple(blocks: List<Callable<Result<R>>>) =
        useCaseScheduler.executeMultiple(blocks)

    /**
     * Gracefully shutdown the scheduler
     */
    fun shutdown() = useCaseScheduler.shutdown()

    /**
     * Executes the given use case capable of running async tasks and returning a result
     *
     * @param P the type of the request param to the use case
     * @param R the type of the result of the use case
     * @param useCase the use case capable of handling async tasks
     * @param completion the completion block for getting the result of the use case
     */
    fun <P, R> execute(
        useCase: AsyncUseCase<P, R>,
        completion: (Result<R>) -> Unit
    ) {
        // Same as the parameterised overload, but execute runs with its default null params.
        useCaseScheduler.execute(Runnable {
            val result = useCase.execute()
            post(result, completion)
        })
    }
}
