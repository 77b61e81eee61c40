package com.fyber.fairbid.ads.offerwall

/** A failed virtual currency request: the error, the server's message if any, and the currency asked for. */
data class VirtualCurrencyErrorResponse(
    val error: OfferWallError,
    val serverErrorMessage: String?,
    val currencyId: String?,
)
