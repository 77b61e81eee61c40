package com.fyber.fairbid.adtransparency.interceptors.mintegral

/**
 * The ad-transparency metadata source of Mintegral's ads; the cached banner takes it and reads
 * nothing from it yet.
 */
object MintegralInterceptor
