package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchResult

/**
 * Success always maps to FILL. A failure maps by its error type, and a missing failure or an
 * unlisted type returns null.
 */
internal fun FetchResult.toFillResult(): WaterfallEvents.FetchStatus? {
    return if (isSuccess) {
        WaterfallEvents.FetchStatus.FILL
    } else {
        when (fetchFailure?.errorType) {
            // Eight distinct request failures all collapse into ADAPTER_ERROR.
            RequestFailure.UNKNOWN, RequestFailure.INTERNAL, RequestFailure.BAD_CREDENTIALS, RequestFailure.REMOTE_ERROR, RequestFailure.CONFIGURATION_ERROR, RequestFailure.NETWORK_ERROR, RequestFailure.UNAVAILABLE, RequestFailure.ADAPTER_NOT_STARTED -> WaterfallEvents.FetchStatus.ADAPTER_ERROR
            RequestFailure.UNSUPPORTED_AD_TYPE -> WaterfallEvents.FetchStatus.UNSUPPORTED_AD_TYPE
            RequestFailure.SKIPPED -> WaterfallEvents.FetchStatus.SKIPPED
            RequestFailure.NO_FILL -> WaterfallEvents.FetchStatus.NO_FILL
            RequestFailure.TIMEOUT -> WaterfallEvents.FetchStatus.TIMEOUT
            RequestFailure.CAPPED -> WaterfallEvents.FetchStatus.CAPPED
            else -> null
        }
    }
}
