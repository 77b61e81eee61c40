/*
 * Turns a load error into a FetchFailure that keeps the error's message; only a HyBidError's code
 * picks the failure type.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.HyBidErrorCode

/** The HyBid (Verve) listeners' error helper: a load error as the SDK's fetch failure. */
class AnalyticsEventName {
    fun toFetchFailure(error: Throwable): FetchFailure {
        // Any throwable that is not a HyBidError casts to null, which matches no branch and ends
        // in UNKNOWN.
        val failure = when ((error as? HyBidError)?.errorCode) {
            HyBidErrorCode.NO_FILL -> RequestFailure.NO_FILL
            HyBidErrorCode.NOT_INITIALISED -> RequestFailure.ADAPTER_NOT_STARTED
            HyBidErrorCode.INVALID_ZONE_ID -> RequestFailure.CONFIGURATION_ERROR
            else -> RequestFailure.UNKNOWN
        }
        return FetchFailure(failure, error.message)
    }
}
