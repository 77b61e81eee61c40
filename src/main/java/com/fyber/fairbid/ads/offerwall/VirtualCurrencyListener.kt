package com.fyber.fairbid.ads.offerwall

/** The app hears here of the virtual currency the user earned since the last request. */
interface VirtualCurrencyListener {
    /**
     * deltaOfCoins counts only coins since the previous request, not a balance.
     */
    fun onVirtualCurrencySuccess(response: VirtualCurrencySuccessfulResponse)

    fun onVirtualCurrencyError(response: VirtualCurrencyErrorResponse)
}
