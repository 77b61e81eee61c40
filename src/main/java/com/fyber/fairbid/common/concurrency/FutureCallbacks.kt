package com.fyber.fairbid.common.concurrency

import java.util.concurrent.ExecutionException

object FutureCallbacks {
    /** Hears a future's value, or its failure as an Exception. */
    abstract class TypedCallback<T>(val future: SettableFuture<T>) : SettableFuture.Listener<T> {
        abstract fun onComplete(value: T?, exception: Exception?)

        /**
         * A Throwable that is not an Exception arrives wrapped in ExecutionException; a null error
         * stays null.
         */
        override fun onComplete(result: T?, error: Throwable?) =
            onComplete(result, error?.let { it as? Exception ?: ExecutionException(it) })
    }
}
