/*
 * Sends one HTTP request and passes the reply to a response handler. The builder collects the URL,
 * handler, optional POST body and headers, and build() turns them into an HttpConnection, a
 * Runnable that trigger() runs on the caller's executor. run() opens the connection, applies the
 * headers and writes the body if one is present. It then reads the status, passes the body stream
 * to the handler's process, and calls onSuccess for a 2xx status or onError otherwise. Any failure
 * is reported as status -1 with empty headers.
 */
package com.fyber.fairbid.http.connection

import com.fyber.fairbid.http.requests.DefaultUserAgentProvider
import com.fyber.fairbid.http.requests.PostBodyProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor

/**
 * The SDK's HTTP requests: a GET, or a POST when a body is given; the reply goes to the response
 * handler.
 */
object HttpClient {
    @JvmStatic
    fun createHttpConnectionBuilder(url: String) = HttpConnectionBuilder(url)

    class HttpConnectionBuilder(private val url: String) {
        private var responseHandler: ResponseHandler<Any?>? = null
        private var postBodyProvider: PostBodyProvider? = null
        private var headers: Map<String, String> = emptyMap()

        // The handler's own process result is passed back only to that same handler, so the
        // unchecked cast never mixes types at runtime.
        @Suppress("UNCHECKED_CAST")
        fun <T> withResponseHandler(handler: ResponseHandler<T>) = apply { responseHandler = handler as ResponseHandler<Any?> }

        fun withPostBodyProvider(provider: PostBodyProvider) = apply { postBodyProvider = provider }

        // Map plus lets later entries replace earlier ones with the same name, so the order of
        // withHeaders and withUserAgentProvider calls decides which User-Agent is sent.
        fun withHeaders(headers: Map<String, String>) = apply { this.headers = this.headers + headers }

        fun withUserAgentProvider(provider: DefaultUserAgentProvider) = apply { headers = headers + ("User-Agent" to provider.userAgent) }

        fun build() = HttpConnection(url, responseHandler, postBodyProvider, headers)
    }

    class HttpConnection internal constructor(
        private val url: String,
        private val responseHandler: ResponseHandler<Any?>?,
        private val postBodyProvider: PostBodyProvider?,
        private val headers: Map<String, String>,
    ) : Runnable {
        fun trigger(executor: Executor) = executor.execute(this)

        override fun run() {
            // If opening fails there is no connection to disconnect, so the error is reported and
            // run() returns before the try/finally.
            val connection = try {
                URL(url).openConnection() as HttpURLConnection
            } catch (e: IOException) {
                responseHandler?.onError(-1, emptyMap(), null, e.message)
                return
            }
            try {
                // The provider's Content-Type is set after these headers, so it replaces any
                // Content-Type passed through withHeaders.
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                postBodyProvider?.let { provider ->
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", provider.contentType)
                    // The body must be written before responseCode is read, because reading the
                    // status sends the request.
                    connection.outputStream.use { it.write(provider.body) }
                }
                val status = connection.responseCode
                // HttpURLConnection lists the status line under a null key; dropping that key
                // leaves only named headers for the handler.
                val replyHeaders = connection.headerFields.filterKeys { it != null }
                // For example, 204 counts as success, while 304 or 404 goes to onError.
                val success = status in 200..299
                // The error stream can be null when there is no body; the response is then null
                // and process is not called.
                val stream = if (success) connection.inputStream else connection.errorStream
                val response = stream?.use { responseHandler?.process(status, connection.contentType, it) }
                if (success) responseHandler?.onSuccess(status, replyHeaders, response)
                else responseHandler?.onError(status, replyHeaders, response, connection.responseMessage)
            } catch (e: Exception) {
                // Exceptions thrown by the handler's own process or onSuccess land here too, so a
                // handler can receive onError after onSuccess.
                Logger.debug("HttpClient - $url failed: $e")
                responseHandler?.onError(-1, emptyMap(), null, e.message)
            } finally {
                // Runs on every path after the connection opened, including failures.
                connection.disconnect()
            }
        }
    }
}
