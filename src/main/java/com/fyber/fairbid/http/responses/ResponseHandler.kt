package com.fyber.fairbid.http.responses

import java.io.InputStream

/**
 * Reads an HTTP reply's body and hears how the request ended.
 */
interface ResponseHandler<T> {
    /**
     * Called for success and error replies before the callbacks, but not when the reply has no
     * body stream.
     */
    fun process(statusCode: Int, contentType: String?, content: InputStream): T?

    fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: T?)

    /**
     * The status is -1 when no reply arrived; the headers are then empty and the response is null.
     */
    fun onError(statusCode: Int, headers: Map<String, List<String>>, response: T?, errorMessage: String?)
}
