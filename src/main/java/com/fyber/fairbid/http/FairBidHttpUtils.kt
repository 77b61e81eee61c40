package com.fyber.fairbid.http

import android.security.NetworkSecurityPolicy

/** What the app's network security config lets the SDK do. */
object FairBidHttpUtils {
    @JvmStatic
    fun isCleartextPermitted(host: String): Boolean = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)
}
