package com.fyber.fairbid.http.requests

/** The body of a POST. */
interface PostBodyProvider {
    /**
     * contentType becomes the Content-Type header; body is written as it stands.
     */
    val contentType: String
    val body: ByteArray
}
