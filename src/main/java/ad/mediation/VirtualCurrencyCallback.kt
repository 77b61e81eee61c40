/*
 * Adapts a currency request's three outcomes to the offer wall's virtual currency types. Each
 * outcome is built into a success or error response and delivered to whatever listener
 * holder.vcsListener currently yields. It is then reported to analytics under holder.cacheKey.
 * When the listener reference yields null, neither the listener nor analytics sees the outcome.
 * Error responses carry the currency id from the request options.
 */
package ad.mediation

import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import currency.CurrencyErrorResponse
import currency.CurrencySuccessResponse
import requests.CurrencyRequestCallback
import requests.RequestFailureReason

class VirtualCurrencyCallback(
        private val requestOptions: VirtualCurrencyRequestOptions,
        private val holder: VirtualCurrencyConfig
) : CurrencyRequestCallback {

    override fun onSuccess(response: CurrencySuccessResponse) {
        // Fields are copied one to one from the server response.
        val virtualCurrencySuccessfulResponse =
            VirtualCurrencySuccessfulResponse(
                response.amount,
                response.latestTransactionId,
                response.currencyId,
                response.currencyName,
                response.isDefaultCurrency
            )
        // The listener is called first, and the analytics report follows inside the same block.
        holder.vcsListener.get()?.run {
            onVirtualCurrencySuccess(virtualCurrencySuccessfulResponse)
            holder.analyticsReporter.reportVcsRequestSuccess(holder.cacheKey, virtualCurrencySuccessfulResponse)
        }
    }

    override fun onError(response: CurrencyErrorResponse) {
        // A signature mismatch maps to the signature error, a bad reply from the server to the
        // server error and an invalid response to the invalid-response error; other types become
        // UNKNOWN_ERROR.
        val errorType = when (response.errorType) {
            CurrencyErrorResponse.ErrorType.RESPONSE_SIGNATURE_DOES_NOT_MATCH ->
                OfferWallError.INVALID_VIRTUAL_CURRENCY_RESPONSE_SIGNATURE

            CurrencyErrorResponse.ErrorType.INVALID_SIGNATURE_RESPONSE -> OfferWallError.INVALID_VIRTUAL_CURRENCY_RESPONSE
            CurrencyErrorResponse.ErrorType.VCS_BAD_RESPONSE -> OfferWallError.VIRTUAL_CURRENCY_SERVER_RETURNED_ERROR

            else -> OfferWallError.UNKNOWN_ERROR
        }
        // The message comes from the server response, while the currency id comes from the
        // original request options.
        val errorResponse = VirtualCurrencyErrorResponse(
                errorType, response.errorMessage, requestOptions.currencyId)
        holder.vcsListener.get()?.run {
            onVirtualCurrencyError(errorResponse)
            holder.analyticsReporter.reportVcsRequestFailure(holder.cacheKey, errorResponse)
        }
    }

    override fun onFailure(failure: RequestFailureReason?) {
        // A null failure falls into else and becomes UNKNOWN_ERROR, and REQUEST_ERROR is mapped
        // the same way explicitly.
        val errorType = when(failure) {
            RequestFailureReason.NO_INTERNET_CONNECTION -> OfferWallError.CONNECTION_ERROR
            RequestFailureReason.UNSUPPORTED_DEVICE -> OfferWallError.DEVICE_NOT_SUPPORTED
            RequestFailureReason.APP_NOT_FOUND -> OfferWallError.SDK_NOT_STARTED
            RequestFailureReason.NULL_CONTEXT -> OfferWallError.NULL_CONTEXT_REFERENCE
            RequestFailureReason.MISSING_SECURITY_TOKEN -> OfferWallError.SECURITY_TOKEN_NOT_PROVIDED
            RequestFailureReason.REQUEST_ERROR -> OfferWallError.UNKNOWN_ERROR

            else -> OfferWallError.UNKNOWN_ERROR
        }
        // Holds the requested currency id and fills the same argument slot as in onError.
        val errorMessage = requestOptions.currencyId
        val errorResponse = VirtualCurrencyErrorResponse(
                errorType, failure?.description, errorMessage)
        holder.vcsListener.get()?.run {
            onVirtualCurrencyError(errorResponse)
            holder.analyticsReporter.reportVcsRequestFailure(holder.cacheKey, errorResponse)
        }
    }
}
