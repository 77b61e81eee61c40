/*
 * A request to post to an endpoint path, with optional extra JSON fields.
 */
package com.pollfish.internal.model

import org.json.JSONObject

internal data class SendToServerParams(
    val configuration: SdkConfiguration,
    val endpoint: String,
    val params: JSONObject?
)
