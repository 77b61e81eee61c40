package com.fyber.fairbid.ads.offerwall

/** Options of one offer wall show: close the wall when an offer leads out of it, custom parameters for the wall. */
class ShowOptions @JvmOverloads constructor(
    val closeOnRedirect: Boolean = false,
    val customParams: Map<String, String>? = null,
)
