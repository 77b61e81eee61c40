package com.velvovik.mediation

import ads.core.AdSize2
import org.json.JSONException

interface NetworkInfo {
    val identifier: String

    fun getLabel(): String

    fun getNetworkName(): String

    fun getPriority(): Int

    fun prepare()

    /**
     * Builds a key from placement and sizeId. The optional size and flags default to null and
     * false.
     */
    fun key(
        placement: String,
        sizeId: Int,
        size: AdSize2? = null,
        isBidding: Boolean = false,
        isLegacy: Boolean = false
    ): String

    /**
     * May throw JSONException.
     */
    @Throws(JSONException::class)
    fun toJson(): NetworkInfoJson
}
