package com.fyber.fairbid.ads.offerwall

/** The coins earned since the last request, up to the transaction latestTransactionId. */
data class VirtualCurrencySuccessfulResponse(
    val deltaOfCoins: Double,
    val latestTransactionId: String,
    val currencyId: String,
    val currencyName: String,
    val isDefault: Boolean,
)
