package com.fyber.offerwall

import com.fyber.fairbid.http.responses.ResponseHandler

abstract class CallbackResponseHandler<T> : ResponseHandler<T> {

    /**
     * A set, so registering the same callback twice notifies it only once.
     */
    val callbacks: HashSet<Listener> = hashSetOf()

    fun addCallback(callback: Listener) {
        callbacks.add(callback)
    }

    override fun onError(statusCode: Int, headers: Map<String, List<String>>, rawBody: T?, errorMessage: String?) {
        // Runs before listeners hear of the failure.
        onFailure(statusCode, rawBody, errorMessage)
        callbacks.forEach { it.onFailure() }
    }

    /**
     * A reply that onSuccess rejects notifies listeners as a failure but skips handleError.
     */
    override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: T?) {
        if (onSuccess(statusCode, response)) {
            callbacks.forEach { it.onSuccess() }
        } else {
            callbacks.forEach { it.onFailure() }
        }
    }

    abstract fun onFailure(statusCode: Int, response: T?, errorMessage: String?)

    /**
     * Should return true when response is considered valid, meaning that
     * [onSuccess] should be invoked.
     */
    abstract fun onSuccess(statusCode: Int, response: T?): Boolean

    interface Listener {
        fun onFailure()
        fun onSuccess()
    }
}
