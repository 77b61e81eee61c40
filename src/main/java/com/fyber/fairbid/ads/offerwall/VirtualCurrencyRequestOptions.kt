package com.fyber.fairbid.ads.offerwall

/** The currency to ask for (null for the app's default currency). */
class VirtualCurrencyRequestOptions @JvmOverloads constructor(
    val currencyId: String? = null,
    val toastOnReward: Boolean = false,
)
