package com.fyber.offerwall

import com.fyber.fairbid.http.responses.ResponseHandler

internal abstract class CallbackResponseHandler<T : Any> : ResponseHandler<T> {

    /**
     * A set, so registering the same callback twice notifies it only once.
     */
    private val callbacks: HashSet<Listener> = hashSetOf()

    fun addCallback(callback: ScheduledCallback) {
        callbacks.add(callback)
    }

    override fun onError(statusCode: Int, headers: Map<String, List<String>>, rawBody: T?, errorMessage: String?) {
        // Runs before listeners hear of the failure.
        handleError(statusCode, rawBody, errorMessage)
        callbacks.forEach { it.onFailure() }
    }

    /**
     * A reply that isSuccessful rejects notifies listeners as a failure but skips handleError.
     */
    override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: T?) {
        if (isSuccessful(statusCode, response)) {
            callbacks.forEach { it.onSuccess() }
        } else {
            callbacks.forEach { it.onFailure() }
        }
    }

    abstract fun handleError(statusCode: Int, response: T?, errorMessage: String?)

    /**
     * Should return true when response is considered valid, meaning that
     * [onSuccess] should be invoked.
     */
    abstract fun isSuccessful(statusCode: Int, response: T?): Boolean

    internal interface Listener {
        fun onFailure()
        fun onSuccess()
    }
}
