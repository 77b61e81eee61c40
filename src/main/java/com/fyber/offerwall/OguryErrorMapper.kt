/*
 * Translates an Ogury error into a FetchFailure by its error code, keeping Ogury's message.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.ogury.core.OguryError

/** Ogury's errors as the SDK's fetch failures. */
internal object OguryErrorMapper {
    fun toFetchFailure(error: OguryError): FetchFailure {
        // Three codes are mapped; any other code becomes UNKNOWN.
        val failure = when (error.errorCode) {
            OguryError.AD_NOT_AVAILABLE -> RequestFailure.NO_FILL
            OguryError.NO_INTERNET_CONNECTION -> RequestFailure.NETWORK_ERROR
            // A call made before Ogury has started is reported as the adapter not started.
            OguryError.SDK_NOT_STARTED -> RequestFailure.ADAPTER_NOT_STARTED
            else -> RequestFailure.UNKNOWN
        }
        return FetchFailure(failure, error.message)
    }
}
