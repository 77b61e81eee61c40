package com.pollfish.internal.domain.usecase

import com.pollfish.internal.core.Result

/**
 * Synchronous use case, returning its result directly to the caller
 *
 * @constructor Creates a new sync use case
 *
 * @param P the request object to the use case
 * @param R the response object of the use case
 */
internal abstract class SyncUseCase<in P, R> {

    /**
     * Run use case logic
     *
     * @param params the request param of the invocation
     * @return the invoke result object, either an error or success
     */
    open operator fun invoke(params: P? = null): Result<R> {
        // Subclasses must override this; calling the base version always throws
        // NotImplementedError.
        throw NotImplementedError()
    }
}
