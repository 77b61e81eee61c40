package com.pollfish.internal.ext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Update the value associated with key in JSONObject if value is available.
 */
@Throws(JSONException::class)
internal fun <T: Any> JSONObject.putIfPresent(key: String, value: T?) {
    if (value != null) {
        this.put(key, value)
    }
}

/**
 * Update the value associated with key in JSONObject from a map if value is available.
 */
@Throws(JSONException::class)
internal fun JSONObject.putIfPresent(key: String, map: Map<String, String>?) {
    if (map != null) {
        // A null map writes nothing, while an empty map writes an empty object.
        this.put(key, JSONObject().apply {
            map.forEach {
                this.put(it.key, it.value)
            }
        })
    }
}

/**
 * Update the value associated with key in JSONObject from a list if value is available.
 */
@Throws(JSONException::class)
internal fun JSONObject.putIfPresent(key: String, list: List<String>?) {
    if (list != null) {
        this.put(key, JSONArray().apply {
            list.forEach {
                this.put(it)
            }
        })
    }
}

/**
 * Copy every key and value of the given JSONObject into this one, if it is available.
 */
@Throws(JSONException::class)
internal infix fun JSONObject.putFlatObject(jsonObject: JSONObject?): Unit? {
    // Keys already present here are overwritten by the incoming object's values; the null return
    // tells callers nothing was copied.
    return if (jsonObject != null) {
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            this.put(key, jsonObject[key])
        }
        Unit
    } else null
}

/**
 * Try to get a Boolean object out of a JSONObject using a key.
 *
 * @param key the name of property
 * @return return a Boolean object if it exists, otherwise null
 */
@Throws(JSONException::class)
internal fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    // A key holding JSON null or a non-boolean value throws JSONException rather than returning
    // null.
    return if (has(key)) getBoolean(key) else null
}

/**
 * Try to get an Integer object out of a JSONObject using a key.
 *
 * @param key the name of property
 * @return return an Integer object if it exists, otherwise null
 */
@Throws(JSONException::class)
internal fun JSONObject.getIntOrNull(key: String): Int? {
    // getInt coerces numeric strings and truncates doubles, so "7" and 7.9 both give 7.
    return if (has(key)) getInt(key) else null
}

/**
 * Try to get a String object out of a JSONObject using a key with null-safety.
 *
 * @param key the name of property
 * @return return a not null String object if it exists, otherwise null
 */
@Throws(JSONException::class)
internal fun JSONObject.getStringOrNull(key: String): String? {
    // An empty string is treated the same as an absent key and returns null.
    return if (has(key)) getString(key)?.takeIf { it.isEmpty().not() } else null
}

/**
 * Try to get a Iterator out of a JSONArray.
 *
 * @return return an Iterator over the array's elements as JSONObjects
 */
internal fun JSONArray.iterator() : Iterator<JSONObject> {
    return (0 until this.length()).asSequence().map {
        // Any element that is not a JSONObject throws ClassCastException during iteration.
        this[it] as JSONObject
    }.iterator()
}

/**
 * Run the body on this [JSONObject].
 */
internal fun JSONObject.wrapGetJsonNode(body: JSONObject.() -> Unit) {
    body()
}
