/*
 * Runs work off the main thread and returns results to it. Single tasks go to a reused
 * single-thread executor, while a batch of result-returning blocks runs on a fixed pool sized to
 * the batch. executeMultiple blocks until every block ends, then folds the outcomes into one
 * Result in this order: Interrupted, then all-success, then one error or a GroupError. The fixed
 * pool is held only during that call, and shutdown stops whichever executors exist.
 */
package com.pollfish.internal.domain.usecase

import android.os.Handler
import android.os.Looper
import com.pollfish.internal.core.Result
import com.pollfish.internal.core.failed
import com.pollfish.internal.core.succeeded
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class UseCaseThreadPoolScheduler : UseCaseScheduler {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while executeMultiple runs, so shutdown can interrupt a batch that is still in
     * flight.
     */
    private var fixedThreadPoolExecutor: ExecutorService? = null
    private var singleThreadPoolExecutor: ExecutorService? = null

    override fun execute(runnable: Runnable) {
        // One single-thread executor is reused across calls; a new one is made only after shutdown.
        if (singleThreadPoolExecutor?.isShutdown != false) {
            // Reached on first use, since null gives null != false, and again after shutdown
            // stopped the old executor.
            singleThreadPoolExecutor = Executors.newSingleThreadExecutor()
        }
        singleThreadPoolExecutor?.execute(runnable)
    }

    override fun <R> executeMultiple(
        blocks: List<Callable<Result<R>>>
    ): Result<Unit> {
        // One thread per block, so all blocks run in parallel
        val pool = Executors.newFixedThreadPool(blocks.size)
        fixedThreadPoolExecutor = pool

        try {
            // invokeAll waits until every callable has finished, so each Future read below is
            // already done.
            val result = fixedThreadPoolExecutor?.invokeAll(blocks)
                ?: throw InterruptedException()

            // Interrupted beats any other outcome; a Future whose block threw counts as not
            // interrupted here.
            val hasInterruption = result.any {
                try {
                    it.get() is Result.Error.Interrupted
                } catch (e: Exception) {
                    false
                }
            }
            if (hasInterruption)
                return Result.Error.Interrupted
            else {
                // A block that threw counts as not succeeded, so the code falls through to the
                // error path.
                val hasSucceed = result.all {
                    try {
                        it.get().succeeded
                    } catch (e: Exception) {
                        false
                    }
                }
                if (hasSucceed)
                    return Result.Success(Unit)

                // These get() calls are not guarded, so a block that threw reaches the outer catch
                // as ExecuteMultipleException.
                val error = result
                    .filter { it.get().failed }
                    .mapNotNull {
                        it.get().takeIf { res ->
                            res is Result.Error
                        } as Result.Error?
                    }
                // Three equal errors collapse to a one-element set, so the first is returned as
                // is; two different errors return GroupError holding the full list, duplicates
                // included.
                return if (HashSet(error).size == 1) {
                    error.first()
                } else {
                    Result.Error.GroupError(error)
                }
            }
        } catch (e: InterruptedException) {
            return Result.Error.Interrupted
        } catch (e: Exception) {
            return Result.Error.ExecuteMultipleException(e)
        } finally {
            // Runs on every exit path, so each call gets a fresh pool.
            pool.shutdown()
            fixedThreadPoolExecutor = null
        }
    }

    /**
     * Post callback on Main Thread
     */
    override fun <R> post(result: Result<R>, completion: (Result<R>) -> Unit) {
        // The handler is bound to the main looper, so completion runs later on the main thread,
        // not inside this call.
        handler.post { completion(result)}
    }

    override fun shutdown() {
        // shutdownNow interrupts running tasks; a later execute recreates the single executor.
        fixedThreadPoolExecutor?.shutdownNow()
        singleThreadPoolExecutor?.shutdownNow()
    }
}
