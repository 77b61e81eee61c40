package com.velvovik.internal.services

import org.json.JSONObject

/**
 * The reply to a bid request: its JSON body, or the error and HTTP code.
 */
class AdResponse(val json: JSONObject?, val error: String?, val code: Int)
