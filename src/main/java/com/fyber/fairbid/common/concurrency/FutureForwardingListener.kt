package com.fyber.fairbid.common.concurrency

/** Hands one future's result, or its failure, on to another. */
class FutureForwardingListener<T>(private val source: SettableFuture<T>, private val target: SettableFuture<T>) : SettableFuture.Listener<T> {
    override fun onComplete(result: T?, error: Throwable?) {
        // target keeps its first completion; a later forward to it is ignored.
        if (error != null) target.setException(error) else target.set(result)
    }
}
