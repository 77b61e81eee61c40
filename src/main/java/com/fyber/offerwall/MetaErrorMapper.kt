/*
 * Translates a Meta AdError into a FetchFailure by its error code, keeping Meta's own message.
 */
package com.fyber.offerwall

import com.facebook.ads.AdError
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure

/** Meta's load errors as the SDK's fetch failures. */
internal object MetaErrorMapper {
    fun toFetchFailure(error: AdError): FetchFailure {
        // Only four codes are mapped; any other code becomes UNKNOWN.
        val failure = when (error.errorCode) {
            AdError.NO_FILL_ERROR_CODE -> RequestFailure.NO_FILL
            AdError.NETWORK_ERROR_CODE -> RequestFailure.NETWORK_ERROR
            // Meta's too-frequent-load error is reported as capping.
            AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE -> RequestFailure.CAPPED
            AdError.INTERNAL_ERROR_CODE -> RequestFailure.INTERNAL
            else -> RequestFailure.UNKNOWN
        }
        return FetchFailure(failure, error.errorMessage)
    }
}
