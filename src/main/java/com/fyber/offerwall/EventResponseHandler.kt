/*
 * Reads the event server's reply to one event: the body is parsed as a JSON object, an empty body
 * as {}, and a failure is only logged with the event id and status.
 */
package com.fyber.offerwall

import com.fyber.fairbid.internal.Logger
import org.json.JSONObject
import java.io.InputStream

/**
 * The event server's reply to one event: any 2xx counts as received.
 */
class EventResponseHandler(private val eventId: Any) : CallbackResponseHandler<JSONObject?>() {
    override fun process(statusCode: Int, contentType: String?, content: InputStream): JSONObject? =
        JSONObject(content.readUtf8().ifEmpty { "{}" })

    override fun onFailure(statusCode: Int, response: JSONObject?, errorMessage: String?) {
        Logger.debug("EventResponseHandler - event $eventId failed ($statusCode): $errorMessage")
    }

    override fun onSuccess(statusCode: Int, response: JSONObject?): Boolean = true
}

/**
 * Reads the rest of the stream into memory; the stream is not closed here.
 */
fun InputStream.readUtf8(): String = readBytes().toString(Charsets.UTF_8)
