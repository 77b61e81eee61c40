package com.fyber.offerwall

import org.json.JSONObject

/** An ad unit's settings from the config (timeouts, cooldowns), each with the default its reader gives. */
class AdUnitSettings(settings: JSONObject?) : ValueStore() {
    init {
        // A null config adds no values, so every reader falls back to its default.
        settings?.keys()?.forEach { key -> put(key, settings.get(key)) }
    }
}
