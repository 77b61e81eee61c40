/*
 * Sends blocking HTTP requests. post writes a JSON body and returns the reply as text, and get
 * returns raw bytes. Both go through request, which opens the connection and sets timeouts. It
 * turns any status outside 200 to 299 into ApiError and any IOException into IOError.
 */
package com.pollfish.internal.data.api

import com.pollfish.internal.core.Result
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking calls to the survey server at [baseUrl]; paths are resolved against it.
 */
internal class ApiService(private val baseUrl: String) {

    fun post(path: String, body: JSONObject): Result<String> = request(path) {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json; charset=utf-8")
        outputStream.use { it.write(body.toString().toByteArray()) }
    }.let { if (it is Result.Success) Result.Success(String(it.data)) else it as Result.Error }

    fun get(path: String): Result<ByteArray> = request(path) {}

    private fun request(path: String, send: HttpURLConnection.() -> Unit): Result<ByteArray> {
        return try {
            // A path starting with a slash replaces the base URL's own path, so
            // "/v1/configuration" drops any path in baseUrl. A malformed URL throws an
            // IOException, so it also comes back as IOError.
            val connection = URL(URL(baseUrl), path).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT
                connection.readTimeout = TIMEOUT
                connection.send()
                when (val code = connection.responseCode) {
                    in 200..299 -> Result.Success(connection.inputStream.use { it.readBytes() })
                    else -> Result.Error.ApiError(code)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            Result.Error.IOError(e)
        }
    }

    private companion object {
        /**
         * Milliseconds, used for both connecting and reading, so each is capped at 15 seconds.
         */
        const val TIMEOUT = 15_000
    }
}
