/*
 * Turns the HTTP reply to an auction request into the outcome of a shared future. process runs
 * first on the raw body: a 204 yields no JSON, any other status is parsed by the
 * JsonObjectResponseHandler default, and the status and any failure text are kept in the mutable
 * responseCode and errorMessage fields. onSuccess then completes the future with the code, the
 * joined headers and the body, while onError fails it with an exception type chosen by whether the
 * status is 2xx.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

import core.AuctionRequestException
import ad.mediation.AuctionRequestResponse
import core.AuctionResponseException

import org.json.JSONException
import org.json.JSONObject

internal class AuctionResponseHandler(
    private val completionFuture: SettableFuture<AuctionRequestResponse>
) : JsonObjectResponseHandler {

    /**
     * Stays null unless process caught a JSON or IO failure, in which case it holds that
     * exception's message.
     */
    var errorMessage: String? = null
    /**
     * Stays -1 until process records the status it was given.
     */
    var responseCode = -1

    @Throws(IOException::class, JSONException::class)
    override fun process(statusCode: Int, s: String?, inputStream: InputStream): JSONObject? {
        responseCode = statusCode

        // A 204 means no fill, so returning null skips parsing the empty body; onSuccess later
        // replaces the null with an empty JSONObject.
        return if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            null
        } else {
            try {
                //Let `JsonObjectResponseHandler` handle the deserialization
                super.process(statusCode, s, inputStream)
            } catch (e: JSONException) {
                Logger.error("AuctionRequestResponseHandler - There was an error while parsing the response - " + e.message, e)
                errorMessage = e.message

                // A body that fails to parse is rethrown as an AuctionResponseException carrying
                // the code joined with s, e.g. statusCode 200 and s "OK" give "200 OK".
                throw AuctionResponseException(
                    statusCode,
                    "$statusCode $s"
                )
            } catch (e: IOException) {
                // An IO failure keeps its own type; only its message is recorded.
                errorMessage = e.message
                throw e
            }
        }
    }

    override fun onError(
        i: Int,
        headers: Map<String, List<String>>,
        response: JSONObject?, errorMessage: String?
    ) {
        val response = response as JSONObject?

        Logger.debug("AuctionRequestResponseHandler - onError")

        Logger.error(
            """
            AuctionRequestResponseHandler - auction request Failed: 
            Status code: $i
            Error message: $errorMessage
            Server response:
            ${Utils.safeJsonPrettyPrint(response)}
            """.trimIndent()
        )

        FairBidHttpUtils.concatenateListIntoString(headers)

        // A status in 200..299, e.g. 200, fails the future with AuctionResponseException, and
        // anything else, e.g. 404 or 500, fails it with AuctionRequestException. Both carry the
        // message passed to onError, not the errorMessage field.
        if (i in 200..299) {
            completionFuture.setException(
                AuctionResponseException(
                    i,
                    errorMessage
                )
            )
        } else {
            completionFuture.setException(
                AuctionRequestException(
                    i,
                    errorMessage
                )
            )
        }
    }

    override fun onSuccess(
        responseCode: Int,
        headers: Map<String, List<String>>,
        response: JSONObject?
    ) {
        val response = response as JSONObject?

        Logger.debug("AuctionRequestResponseHandler - onSuccess")

        val concatenatedHeaders = FairBidHttpUtils.concatenateListIntoString(headers)

        if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            Logger.debug("Auction replied with a 204 (no fill)")
        }

        // The future always gets a non-null body, so a 204 no-fill completes normally with an
        // empty object instead of failing.
        completionFuture.set(
            AuctionRequestResponse(
                responseCode,
                concatenatedHeaders,
                response ?: JSONObject()
            )
        )
    }
}
