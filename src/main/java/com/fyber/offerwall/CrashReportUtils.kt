package com.fyber.offerwall

import ad.mediation.EventReporter
import android.content.Context
import org.json.JSONObject

/** Keeps the crash event the event server has not answered yet, for the next start to send. */
class CrashReportUtils(context: Context) {
    private val preferences = context.getSharedPreferences("fairbid_crash_report", Context.MODE_PRIVATE)

    /** Written at once: the process may end right after. */
    fun storeEvent(event: AnalyticsEvent) {
        // Only one event is kept: a new one overwrites the stored one.
        preferences.edit().putString(KEY, event.toJson().toString()).commit()
    }

    fun clearStoredEvent() {
        preferences.edit().remove(KEY).commit()
    }

    /**
     * Null when no event is stored.
     */
    fun storedEvent(): JSONObject? = preferences.getString(KEY, null)?.let(::JSONObject)

    /** Sends the stored crash event, if any; it is cleared once the server answers it. */
    fun sendStoredEvent(sender: EventReporter) {
        val event = storedEvent() ?: return
        val handler = EventResponseHandler(EventType.UNCAUGHT_EXCEPTION.code)
        handler.addCallback(object : CallbackResponseHandler.Listener {
            override fun onSuccess() = clearStoredEvent()
            // On failure the event stays stored and is sent again on the next call.
            override fun onFailure() {}
        })
        sender.sendPayload(event, handler, mapOf("X-FairBid-EventId" to EventType.UNCAUGHT_EXCEPTION.code.toString()))
    }

    private companion object {
        const val KEY = "crash_event"
    }
}
