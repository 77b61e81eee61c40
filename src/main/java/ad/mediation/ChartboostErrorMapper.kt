/*
 * Converts Chartboost errors into the SDK's failure types, using each error's toString as the
 * message; codes without a branch become UNKNOWN when caching and an internal error when showing.
 */
package ad.mediation

import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.ShowError
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure

/**
 * Chartboost's cache and show errors as the SDK's fetch failures and display errors.
 */
internal object ChartboostErrorMapper {
    fun toFetchResult(error: CacheError): CachedAdRequest {
        val failure = when (error.code) {
            CacheError.Code.NO_AD_FOUND -> RequestFailure.NO_FILL
            CacheError.Code.SESSION_NOT_STARTED -> RequestFailure.ADAPTER_NOT_STARTED
            // Both connectivity codes count as the same network error.
            CacheError.Code.NETWORK_FAILURE, CacheError.Code.INTERNET_UNAVAILABLE -> RequestFailure.NETWORK_ERROR
            else -> RequestFailure.UNKNOWN
        }
        return CachedAdRequest(FetchFailure(failure, error.toString()))
    }

    fun toDisplayError(error: ShowError): DisplayResult.Error = when (error.code) {
        // A show with no cached ad is reported as not ready rather than as an internal error, with
        // UNAVAILABLE as its request failure.
        ShowError.Code.NO_AD_FOUND -> DisplayResult.Error(DisplayResult.ErrorType.NOT_READY, error.toString(), RequestFailure.UNAVAILABLE)
        else -> DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.toString(), RequestFailure.INTERNAL)
    }
}
