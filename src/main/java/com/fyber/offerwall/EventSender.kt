/*
 * Handles the HTTP response to the start event, event 2000. The body is parsed as JSON, and a
 * success must carry init_timestamp. That value is saved as the init time and as each first-start
 * timestamp not yet stored. Then the next event in the QueuingEventSender is sent, or the queue is
 * marked drained. Failures, including a success without the timestamp, go to
 * reportStartEventFailure, which is lateinit and must be assigned before any response arrives.
 */
package com.fyber.offerwall

import ad.mediation.AdvertisingIdHolder
import ad.mediation.DataHolder
import ad.mediation.LogBridge
import ad.mediation.LogSink
import com.fyber.fairbid.internal.Logger
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream

class EventSender(
        private val dataHolder: DataHolder,
        private val queuingEventSender: QueuingEventSender,
        private val installMetricsManager: AdvertisingIdHolder
) : CallbackResponseHandler<JSONObject?>() {

    private val logger: LogSink = LogBridge

    /**
     * Receives the status code and an error text; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reportStartEventFailure: (Int, String?) -> Unit

    override fun onFailure(
        statusCode: Int,
        body: JSONObject?,
        error: String?
    ) {
        // Report the failed start event before logging it
        reportStartEventFailure(statusCode, error)

        // Logs
        var message = "[StartEventResponseHandler] Error (status code: $statusCode) while sending event 2000:"
        message += "\nError message: $error"
        // toString(2) pretty-prints with a two-space indent; a null body prints as null. A
        // JSONException here only drops the server feedback from the message.
        try {
            message += "\nError feedback from server:\n${body?.toString(2)}"
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        logger.logInfo(message)
    }

    /**
     * An empty body becomes an empty JSON object, which then fails the timestamp check in
     * onSuccess instead of throwing; non-JSON content still throws JSONException.
     */
    override fun process(statusCode: Int, contentType: String?, content: InputStream): JSONObject? =
        JSONObject(content.readUtf8().ifEmpty { "{}" })

    override fun onSuccess(
        statusCode: Int,
        body: JSONObject?
    ): Boolean {
        logger.logError("StartEventResponseHandler - Event 2000 reported successfully - Status code: $statusCode")

        // The response must carry an init timestamp; a missing one is reported as a failure
        val timestamp = body?.optLong("init_timestamp", -1)
        // optLong gives -1 when the key is absent or not numeric, so those cases, a null body and
        // a server value of -1 all end here.
        if (timestamp == null || timestamp == -1L) {
            logger.logError("[StartEventResponseHandler] - The start event didn't get a valid timestamp from the server -> \n${body?.toString(2)}")

            reportStartEventFailure(statusCode, "Missing \"init_timestamp\" key on the response")
            return false
        }

        // Logs
        logger.logError("[StartEventResponseHandler] - The start event got a valid timestamp from the server -> $timestamp")

        // Store the init timestamp from the server
        dataHolder.saveInitTimestamp(timestamp)

        // Now write the other timestamps if they weren't written yet
        if (installMetricsManager.storage.preferences.getLong("first_app_version_start_timestamp", -1L) == -1L) {
            // Each first-start timestamp is written only while its preference still holds the -1
            // default, so later start events leave it unchanged.
            installMetricsManager.storage.setFirstAppVersionStartTimestamp(timestamp)
        }
        if (installMetricsManager.storage.preferences.getLong("first_sdk_start_timestamp", -1L) == -1L) {
            installMetricsManager.storage.setFirstSdkStartTimestamp(timestamp)
        }
        if (installMetricsManager.storage.preferences.getLong("first_sdk_version_start_timestamp", -1L) == -1L) {
            installMetricsManager.storage.setFirstSdkVersionStartTimestamp(timestamp)
        }

        // Finally, send the next queued event, or mark the queue as drained
        val nextEvent = queuingEventSender.pendingEvents.poll()
        // Only one queued event is sent per successful start response, and it is sent without
        // queuing again, given the false flag.
        if (nextEvent != null) {
            Logger.debug("[QueuingEventSender] The event ${nextEvent.type.code} will now be sent")
            queuingEventSender.send(nextEvent, false)
            return true
        }
        // The method returns true whether or not an event was left to send.
        queuingEventSender.queueDrained.compareAndSet(false, true)
        return true
    }
}
