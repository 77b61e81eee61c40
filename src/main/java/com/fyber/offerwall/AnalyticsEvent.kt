/*
 * Builds analytics events for the event server: the factory stamps each with its clock's time,
 * callers fill the parameter map and optional parts, and toJson turns the event into the payload,
 * leaving out each part that is null. copy lets one event be reused with other network, request or
 * header parts while keeping a separate parameter map. FrameworkInfo adds the app's plugin
 * framework to that payload.
 */
package com.fyber.offerwall

import ad.mediation.AuctionHeaders
import ad.mediation.CustomParametersData
import ad.mediation.NetworkInfo
import ad.mediation.RequestInfo
import com.fyber.fairbid.internal.Utils
import mediation.AdapterReport
import mediation.ShowIds
import org.json.JSONArray
import org.json.JSONObject

/**
 * One analytics event for the event server: its type, when it happened, its parameters and what
 * it is about (request, network, auction headers, privacy).
 */
class AnalyticsEvent(val type: EventType, val timestamp: Long) {
    /**
     * Insertion order is kept, so parameters serialize in the order they were put; null values
     * stay here but toJson drops them.
     */
    val params: MutableMap<String, Any?> = LinkedHashMap()
    val details get() = params
    var networkInfo: NetworkInfo? = null
    var networkExtras: ad.mediation.ParamsSource? = null
    var requestInfo: RequestInfo? = null
    var headers: AuctionHeaders? = null
    /**
     * Another name for headers: reading or writing auctionData reads or writes the same property.
     */
    var auctionData by ::headers
    var privacyData: JSONObject? = null
    var customParams: CustomParametersData? = null
    var reports: List<Any?>? = null
    var frameworkInfo: FrameworkInfo? = null
    var fairBidInfo: JSONObject? = null
    var target: ShowIds? = null
    var metadataParams: mediation.MetadataReportParams? = null

    /** A copy with its own parameters; the given parts replace the event's. */
    fun copy(networkInfo: NetworkInfo? = this.networkInfo, requestInfo: RequestInfo? = this.requestInfo, headers: AuctionHeaders? = this.headers) =
        AnalyticsEvent(type, timestamp).also {
            // The new event gets its own map filled with the same values, so putting parameters on
            // the copy leaves this event's map unchanged.
            it.params.putAll(params)
            it.networkInfo = networkInfo
            it.networkExtras = networkExtras
            it.requestInfo = requestInfo
            it.headers = headers
            it.privacyData = privacyData
            it.customParams = customParams
            it.reports = reports
            it.frameworkInfo = frameworkInfo
            it.fairBidInfo = fairBidInfo
            it.target = target
        }

    /**
     * network_info prefers networkInfo and falls back to networkExtras as a plain object; reports
     * that are AdapterReport are written as their JSON, any other entry as it is.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("event_id", type.code)
        .put("timestamp", timestamp)
        .put("params", JSONObject(params.filterValues { it != null }))
        .putOpt("network_info", networkInfo?.toJson() ?: networkExtras?.let { JSONObject(it.toMap()) })
        .putOpt("request_info", requestInfo?.toJson())
        .putOpt("auction_headers", headers?.toJson())
        .putOpt("privacy", privacyData)
        .putOpt("custom_parameters", customParams?.let { JSONObject(it.parameters) })
        .putOpt("reports", reports?.let { JSONArray(it.map { report -> (report as? AdapterReport)?.toJson() ?: report }) })
        .putOpt("framework_info", frameworkInfo?.toJson())
        .putOpt("fairbid_info", fairBidInfo)
        .putOpt("target", target?.toJson())
        .putOpt("metadata", metadataParams?.json)

    class EventFactory(private val clock: Utils.ClockHelper) {
        fun create(type: EventType) = AnalyticsEvent(type, clock.currentTimeMillis)
        fun createEvent(type: EventType) = create(type)
    }
}

/** The plugin framework the app is built with, when it is not native. */
class FrameworkInfo(val type: FrameworkType, val version: String?, val pluginVersion: String) {
    /**
     * The type name is lowercased, e.g. REACT_NATIVE becomes react_native, matching the keys of
     * byName.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("framework", type.name.lowercase()).putOpt("framework_version", version).put("plugin_version", pluginVersion)

    enum class FrameworkType {
        UNITY, FLUTTER, REACT_NATIVE, CORDOVA, XAMARIN;

        companion object {
            /**
             * Looks a type up by its lowercase name, e.g. "unity" gives UNITY; a name not in the
             * map gives null.
             */
            val byName = values().associateBy { it.name.lowercase() }
        }
    }
}
