/*
 * Maps a User model to a JSON object holding its id and IP address.
 */
package com.pollfish.internal.data.api.schema

import com.pollfish.internal.core.logger.User
import org.json.JSONObject

internal data class UserSchema(
    val id: String,
    val ipAddress: String
) {

    constructor(model: User) : this(model.id, model.ipAddress)

    fun toJsonObject(): JSONObject = JSONObject().apply {
        put("id", id)
        // The JSON key is snake_case, unlike the property name.
        put("ip_address", ipAddress)
    }
}
