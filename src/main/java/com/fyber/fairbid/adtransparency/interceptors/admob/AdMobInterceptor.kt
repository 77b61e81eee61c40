package com.fyber.fairbid.adtransparency.interceptors.admob

/**
 * The ad-transparency metadata source of AdMob's ads; the cached ads take it and read nothing from
 * it yet.
 */
object AdMobInterceptor
