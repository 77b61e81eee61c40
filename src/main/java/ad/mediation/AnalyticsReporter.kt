package ad.mediation

import com.fyber.fairbid.internal.Utils
import com.fyber.offerwall.AnalyticsEvent
import com.fyber.offerwall.EventType

/** Why the offer wall's page did not load. */
enum class OfferWallPageError { ERROR_LOADING_OFFERWALL, ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION }

/** The offer wall's events made where its reporter is not at hand. */
object AnalyticsReporter {
    /** The show failure of an offer wall whose page did not load. */
    @JvmStatic
    fun errorEvent(error: OfferWallPageError): AnalyticsEvent =
        AnalyticsEvent.EventFactory(Utils.ClockHelper()).create(EventType.OFFER_WALL_SHOW_FAILURE).apply { params["ofw_error"] = error.name }
}
