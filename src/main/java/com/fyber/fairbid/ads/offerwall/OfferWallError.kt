package com.fyber.fairbid.ads.offerwall

/** Why the offer wall could not be shown or the virtual currency could not be had. */
enum class OfferWallError {
    NULL_CONTEXT_REFERENCE,
    DEVICE_NOT_SUPPORTED,
    CONNECTION_ERROR,
    SDK_NOT_STARTED,
    SECURITY_TOKEN_NOT_PROVIDED,
    /**
     * UNKNOWN_ERROR covers any failure that none of the other values name.
     */
    UNKNOWN_ERROR,
    VIRTUAL_CURRENCY_SERVER_RETURNED_ERROR,
    INVALID_VIRTUAL_CURRENCY_RESPONSE,
    INVALID_VIRTUAL_CURRENCY_RESPONSE_SIGNATURE,
}
