/*
 * One server post: its path, optional extra JSON fields and shared base fields.
 */
package com.pollfish.internal.model

import org.json.JSONObject

internal data class EndpointParams(
    val endpoint: String,
    val params: JSONObject?,
    val baseParams: BaseParams
)
