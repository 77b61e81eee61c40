package ad.mediation

import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.offerwall.AnalyticsEvent
import com.fyber.fairbid.internal.Logger
import org.json.JSONObject

/** The network an analytics event is about. */
open class NetworkInfo(
    val adUnitId: Int?,
    val networkName: String?,
    val instanceId: String?,
    val waterfallPosition: Int?,
    val networkId: Int?,
) {
    /**
     * putOpt skips null values, so a null field leaves its key out.
     */
    open fun toJson(): JSONObject = JSONObject()
        .putOpt("ad_unit_id", adUnitId).putOpt("network_name", networkName).putOpt("instance_id", instanceId)
        .putOpt("waterfall_position", waterfallPosition).putOpt("network_id", networkId)
}

/** The network an event is about, with why it is reported. */
class NetworkInfoWithReason(
    adUnitId: Int?, networkName: String?, instanceId: String?, waterfallPosition: Int?, networkId: Int?, val reason: String?,
) : NetworkInfo(adUnitId, networkName, instanceId, waterfallPosition, networkId) {
    /**
     * The reason is added to the network's keys; a null reason is left out.
     */
    override fun toJson(): JSONObject = super.toJson().putOpt("reason", reason)
}

/** An event about an ad unit as a whole (no one network). */
class AdUnitNetworkInfo(adUnitId: Int) : NetworkInfo(adUnitId, null, null, null, null)

/** The request an event is about. */
class RequestInfo(
    val requestId: String?,
    val mediationSessionId: String?,
    val adType: String,
    val placementId: Int,
    val bannerSize: BannerSize?,
    val refreshMode: BannerOptions.RefreshMode?,
) {
    /** Set false on a show that failed. */
    var success: Boolean? = null

    /**
     * ad_type and placement_id are always present; the other keys are left out when null, and
     * success is left out until it is set.
     */
    fun toJson(): JSONObject = JSONObject()
        .putOpt("request_id", requestId).putOpt("success", success).putOpt("mediation_session_id", mediationSessionId).put("ad_type", adType)
        .put("placement_id", placementId).putOpt("banner_size", bannerSize?.toString()).putOpt("refresh_mode", refreshMode?.toString())
}

/** The exchange's reply headers an event carries. */
class AuctionHeaders(
    val adNetwork: String?,
    val advertiserDomain: String?,
    val campaignId: String?,
    val creativeId: String?,
    val session: String?,
) {
    /**
     * The keys are the reply's header names as they stand.
     */
    fun toJson(): JSONObject = JSONObject()
        .putOpt("X-IA-AdNetwork", adNetwork).putOpt("X-IA-Adomain", advertiserDomain).putOpt("X-IA-Campaign-ID", campaignId)
        .putOpt("X-IA-Creative-ID", creativeId).putOpt("X-IA-Session", session)
}

/** The custom parameters of a show. */
class CustomParametersData(val parameters: Map<String, String>)

/** The body of a completion tracking POST. */
class CompletionPayload {
    val body = JSONObject()

    companion object {
        // One formatter shared by all callers, so format from one thread at a time; the output is
        // UTC with no zone suffix.
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ENGLISH)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
    }
}

/** Event names of the ad types. */
object AdTypeMapper {
    @JvmStatic
    fun toEventAdType(adType: Constants.AdType): String = adType.name.lowercase()
}

/** Hands an analytics event to its sender; a missing sender or event is logged and dropped. */
object EventTracker {
    @JvmStatic
    fun track(sender: OfferWallEventSender?, event: AnalyticsEvent?, name: String, payload: Any?, isDebug: Boolean) {
        // payload is only checked for null; what is sent is the event.
        if (sender == null || event == null || payload == null) {
            Logger.debug("EventTracker - $name not sent: nothing to send it with")
            return
        }
        // isDebug goes to the sender as it is given.
        sender.sendEvent(event, isDebug)
    }
}
