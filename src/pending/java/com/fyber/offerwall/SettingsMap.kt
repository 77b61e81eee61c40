/*
 * Builds an ObservableMap of per-key SdkConfig objects from a JSON object and installs a
 * DefaultValueProvider over the given defaults. Each top-level key's value is turned into an
 * SdkConfig built from that object and the same defaults. A null settings object leaves the map
 * empty.
 */
package com.fyber.offerwall

import mediation.DefaultValueProvider
import org.json.JSONObject

class SettingsMap(settings: JSONObject?, defaultValues: SdkConfig) :
    ObservableMap() {

    val defaultValues: SdkConfig

    init {
        this.defaultValues = defaultValues
        setDefaultValueProvider(DefaultValueProvider(defaultValues))
        if (settings != null) {
            val iterator = settings.keys()
            if (iterator != null) {
                while (iterator.hasNext()) {
                    val key: String = iterator.next()
                    // getJSONObject throws JSONException when a key's value is not a JSON object,
                    // which aborts construction.
                    put(
                        key,
                        SdkConfig.SdkConfigFactory.create(
                            settings.getJSONObject(key), defaultValues
                        )
                    )
                }
            }
        }
    }

    object SettingsMapFactory {
        fun create(
            settings: JSONObject?, defaultValues: SdkConfig
        ): SettingsMap {
            return SettingsMap(settings, defaultValues)
        }
    }

}
