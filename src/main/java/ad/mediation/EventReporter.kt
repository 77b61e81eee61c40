/*
 * Sends analytics events as JSON over HTTP. sendEvent serializes one event and adds an
 * X-FairBid-EventId header carrying the event type's code. It passes these to sendPayload, which
 * wraps the event as {"events": [event]} and posts it to the events URL from ServiceLocator, with
 * responses going to the caller's handler.
 */
package ad.mediation

import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.offerwall.AnalyticsEvent
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventReporter(
    private val payloadSender: PayloadSender,
    private val logger: LogSink
) {
    fun <T> sendEvent(event: AnalyticsEvent, responseHandler: ResponseHandler<T>) {
        try {
            val adapterData = event.toJson()
            // The header map has exactly one entry, the event id, with the numeric code converted
            // to a string.
            val headers: Map<String, String> = Collections.singletonMap(
                "X-FairBid-EventId",
                event.type.code.toString()
            )
            sendPayload(adapterData, responseHandler, headers)
        } catch (e: JSONException) {
            logger.logWarning("Sending event ${event.type.code} failed on attaching data: ${e.message}")
        }
    }

    fun <T> sendPayload(
        eventDataJSON: JSONObject,
        responseHandler: ResponseHandler<T>,
        headers: Map<String, String>
    ) {
        val payload = JSONObject()
        val events = JSONArray()
        events.put(eventDataJSON)
        try {
            payload.put("events", events)
        } catch (e: JSONException) {
            logger.logWarning("Sending events failed: ${e.message}")
        }
        // The connection is built and triggered on payloadSender's executor service, and its
        // response is delivered to responseHandler.
        HttpClient.createHttpConnectionBuilder(ServiceLocator.eventsUrl())
            .withPostBodyProvider(JsonPostBodyProvider(payload)).withHeaders(headers)
            .withResponseHandler(responseHandler).build().trigger(payloadSender.executorService)
    }
}
