/*
 * Translates an AdMob load error into the SDK's fetch failure reason and keeps AdMob's own message
 * beside it, so reports keep both the SDK's category and the network's wording.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

/** AdMob's load errors as the SDK's fetch failures. */
internal object AdMobErrorMapper {
    fun toFetchFailure(error: LoadAdError): FetchFailure {
        // Any code besides these four becomes UNKNOWN; an invalid request counts as a
        // configuration error.
        val failure = when (error.code) {
            AdRequest.ERROR_CODE_NO_FILL -> RequestFailure.NO_FILL
            AdRequest.ERROR_CODE_NETWORK_ERROR -> RequestFailure.NETWORK_ERROR
            AdRequest.ERROR_CODE_INVALID_REQUEST -> RequestFailure.CONFIGURATION_ERROR
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> RequestFailure.INTERNAL
            else -> RequestFailure.UNKNOWN
        }
        return FetchFailure(failure, error.message)
    }
}
