/*
 * Maps an InMobi request status to a FetchFailure; no fill, an unreachable network and a timeout
 * each get their own failure type, and any other status counts as internal.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.inmobi.ads.InMobiAdRequestStatus

/**
 * InMobi's request statuses as the SDK's fetch failures, with InMobi's message.
 */
object InMobiErrorMapper {
    fun toFetchFailure(status: InMobiAdRequestStatus): FetchFailure = FetchFailure(
        when (status.statusCode) {
            InMobiAdRequestStatus.StatusCode.NO_FILL -> RequestFailure.NO_FILL
            InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE -> RequestFailure.NETWORK_ERROR
            // A timed-out request maps to TIMEOUT, not to NETWORK_ERROR.
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT -> RequestFailure.TIMEOUT
            else -> RequestFailure.INTERNAL
        },
        status.message
    )
}
