/*
 * Converts a finished fetch into the banner state used by waterfall events. A success always
 * becomes FILL, and a failure is mapped by its error type.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchResult

internal fun FetchResult.toFillResult(): WaterfallEvents.BannerStateType? {
    return if (isSuccess) {
        WaterfallEvents.BannerStateType.FILL
    } else {
        // When fetchFailure is null, or its error type is null or not listed below, the else
        // branch returns null, so callers must handle a missing state.
        when (fetchFailure?.errorType) {
            // These eight failure kinds all collapse into ADAPTER_ERROR, so the event cannot tell
            // them apart.
            RequestFailure.UNKNOWN, RequestFailure.INTERNAL, RequestFailure.BAD_CREDENTIALS, RequestFailure.REMOTE_ERROR, RequestFailure.CONFIGURATION_ERROR, RequestFailure.NETWORK_ERROR, RequestFailure.UNAVAILABLE, RequestFailure.ADAPTER_NOT_STARTED -> WaterfallEvents.BannerStateType.ADAPTER_ERROR
            RequestFailure.UNSUPPORTED_AD_TYPE -> WaterfallEvents.BannerStateType.UNSUPPORTED_AD_TYPE
            RequestFailure.SKIPPED -> WaterfallEvents.BannerStateType.SKIPPED
            RequestFailure.NO_FILL -> WaterfallEvents.BannerStateType.NO_FILL
            RequestFailure.TIMEOUT -> WaterfallEvents.BannerStateType.TIMEOUT
            RequestFailure.CAPPED -> WaterfallEvents.BannerStateType.CAPPED
            else -> null
        }
    }
}
