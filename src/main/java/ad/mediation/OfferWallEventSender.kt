/*
 * Filters analytics events through remote configuration before handing them to the queuing sender.
 * An event goes out only when the "enabled" flag and the flag keyed by its type code are both
 * true, with true passed as the default for each lookup.
 */
package ad.mediation

import com.fyber.fairbid.internal.Logger
import com.fyber.offerwall.AnalyticsEvent
import com.fyber.offerwall.QueuingEventSender

class OfferWallEventSender(
        val eventSender: QueuingEventSender,
        val analyticsConfiguration: AnalyticsConfiguration) {
    fun sendEvent(event: AnalyticsEvent, isDebug: Boolean) {
        val eventId = event.type.code
        val shouldSendEvent = analyticsConfiguration.get("enabled", true) && analyticsConfiguration.get(eventId.toString(), true)
        if (shouldSendEvent) {
            eventSender.sendEvent(event, isDebug)
        } else {
            Logger.debug("Event %d is not being sent - disabled by remote configuration.", eventId)
        }
    }
}
