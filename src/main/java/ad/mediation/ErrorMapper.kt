/*
 * Converts a marketplace AdLoadError into the RequestFailure category used for mediation fetch
 * results. Any value not listed here becomes UNKNOWN.
 */
@file:JvmName("ErrorMapper")

package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import marketplace.AdLoadError

fun AdLoadError.toRequestFailure(): RequestFailure =
    when (this) {
        AdLoadError.FAILED_TO_LOAD_AD -> RequestFailure.UNAVAILABLE
        AdLoadError.UNSUPPORTED_AD_TYPE -> RequestFailure.CONFIGURATION_ERROR
        // Readiness, content-parsing and validation problems all fall into one INTERNAL category.
        AdLoadError.FMP_NOT_READY_TO_LOAD_ADS -> RequestFailure.INTERNAL
        AdLoadError.FAILED_TO_PARSE_AD_CONTENT -> RequestFailure.INTERNAL
        AdLoadError.RESPONSE_VALIDATION_FAILED -> RequestFailure.INTERNAL
        else -> RequestFailure.UNKNOWN
    }
