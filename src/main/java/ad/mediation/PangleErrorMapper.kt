package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure

/**
 * Pangle's load error codes as the SDK's fetch failures.
 */
object PangleErrorMapper {
    /**
     * Only 20001 and 4000 are mapped. Any other code becomes UNKNOWN with the code in the message.
     */
    fun toFetchFailure(code: Int): FetchFailure = when (code) {
        20001 -> FetchFailure.NO_FILL
        4000 -> FetchFailure.ADAPTER_NOT_STARTED
        else -> FetchFailure(RequestFailure.UNKNOWN, "Pangle error $code")
    }
}
