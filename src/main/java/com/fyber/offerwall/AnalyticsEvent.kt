package com.fyber.offerwall

import com.fyber.fairbid.internal.Utils
import org.json.JSONObject

/**
 * One analytics event for the event server: its type, when it happened and its parameters.
 */
class AnalyticsEvent(val type: EventType, val timestamp: Long) {
    val params: MutableMap<String, Any?> = LinkedHashMap()
    var frameworkInfo: FrameworkInfo? = null
    var fairBidInfo: JSONObject? = null

    fun toJson(): JSONObject = JSONObject()
        .put("event_id", type.code)
        .put("timestamp", timestamp)
        .put("params", JSONObject(params.filterValues { it != null }))
        .putOpt("framework_info", frameworkInfo?.toJson())
        .putOpt("fairbid_info", fairBidInfo)

    class EventFactory(private val clock: Utils.ClockHelper) {
        fun create(type: EventType) = AnalyticsEvent(type, clock.currentTimeMillis)
    }
}

/** The plugin framework the app is built with, when it is not native. */
class FrameworkInfo(val type: FrameworkType, val version: String?, val pluginVersion: String) {
    fun toJson(): JSONObject = JSONObject()
        .put("framework", type.name.lowercase()).putOpt("framework_version", version).put("plugin_version", pluginVersion)

    enum class FrameworkType {
        UNITY, FLUTTER, REACT_NATIVE, CORDOVA, XAMARIN;

        companion object {
            val byName = values().associateBy { it.name.lowercase() }
        }
    }
}
