package requests

import currency.CurrencyErrorResponse
import currency.CurrencySuccessResponse

/** Hears how a virtual currency request ended: an answer, an error answer, or no answer. */
interface CurrencyRequestCallback {
    fun onSuccess(response: CurrencySuccessResponse)

    fun onError(response: CurrencyErrorResponse)

    /**
     * Nullable: a failure may arrive without a reason, and implementations must handle that.
     */
    fun onFailure(failure: RequestFailureReason?)
}
