/*
 * Maps base parameters and device specs to JSON objects with the server's snake_case keys. The
 * configuration request puts the base object into its body through putFlatObject and nests the
 * device object under dsp_m.
 */
package com.pollfish.internal.data.api.schema

import com.pollfish.internal.ext.putIfPresent
import com.pollfish.internal.model.BaseParams
import com.pollfish.internal.model.DeviceSpecs
import org.json.JSONObject

internal fun BaseParams.toJsonObject(): JSONObject = JSONObject().apply {
    put("api_key", apiKey)
    put("device_id", adId)
    putIfPresent("survey_format", surveyFormat)
    putIfPresent("survey_id", surveyId)
    putIfPresent("request_uuid", requestUUID)
    put("version", version)
    put("debug", debug)
    put("nonce", nonce)
    putIfPresent("rid", rid)
    put("crypt", crypt)
    put("optout", optout)
}

internal fun DeviceSpecs.toJsonObject(): JSONObject = JSONObject().apply {
    put("manufacturer", manufacturer)
    put("model", model)
    put("screen_width", screenWidth)
    put("screen_height", screenHeight)
}
