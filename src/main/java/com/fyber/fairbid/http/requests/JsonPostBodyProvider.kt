/*
 * Turns the JSON object into UTF-8 bytes each time the body is read, and sends them as
 * application/json.
 */
package com.fyber.fairbid.http.requests

import org.json.JSONObject

/** Posts a JSON object. */
class JsonPostBodyProvider(private val json: JSONObject) : PostBodyProvider {
    override val contentType = "application/json"
    override val body: ByteArray get() = json.toString().toByteArray(Charsets.UTF_8)
}
