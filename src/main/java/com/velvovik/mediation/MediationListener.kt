/*
 * Declares an enabled flag and keyed boolean and string lookups; PlacementAgent returns one as its
 * privacy settings.
 */
package com.velvovik.mediation

interface MediationListener {

    fun isEnabled(): Boolean

    fun getBoolean(key: String): Boolean?

    fun getNullableBoolean(key: String): Boolean?

    fun getOptionalBoolean(key: String): Boolean?

    fun getString(key: String): String

    fun getRawString(key: String): String
}
