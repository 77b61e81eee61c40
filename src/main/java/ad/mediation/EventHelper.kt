/*
 * Passes the given analytics event and fallback flag straight to the OfferWallEventSender through
 * a single sendEvent call.
 */
package ad.mediation

import com.fyber.offerwall.AnalyticsEvent

object EventHelper {
    fun forwardRequest(
        eventSender: OfferWallEventSender,
        requestEvent: AnalyticsEvent,
        placementId: String,
        analyticsEvent: AnalyticsEvent,
        includeFallback: Boolean
    ) {
        eventSender.sendEvent(analyticsEvent, includeFallback)
    }
}
