package com.fyber.fairbid.http.responses

import org.json.JSONObject
import java.io.InputStream

/** Reads the body as a JSON object; an empty body gives null. */
interface JsonObjectResponseHandler : ResponseHandler<JSONObject> {
    /**
     * A body of only whitespace also gives null. Invalid JSON throws JSONException, and HttpClient
     * reports that through onError with status -1.
     */
    override fun process(statusCode: Int, contentType: String?, content: InputStream): JSONObject? =
        content.bufferedReader().use { it.readText() }.takeIf { it.isNotBlank() }?.let { JSONObject(it) }
}
