/*
 * Common request fields; EndpointImpl serializes them as the JSON base of each posted body.
 */
package com.pollfish.internal.model

internal data class BaseParams(
    val apiKey: String,
    val adId: String,
    val surveyFormat: Int?,
    val surveyId: String?,
    val requestUUID: String?,
    val version: String,
    val debug: Boolean,
    val nonce: Long,
    val rid: String?,
    val crypt: String,
    val optout: Boolean
)
