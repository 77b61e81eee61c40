package com.pollfish.internal.ext

import java.net.HttpURLConnection

/**
 * Configure staging credentials for custom HTTP requests
 */
internal fun HttpURLConnection.addStagingCredentials() {
    // Any existing Authorization header on this connection is replaced.
    setRequestProperty("Authorization", "Basic <STAGING_CREDENTIALS>")
}
