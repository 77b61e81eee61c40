package com.fyber.fairbid.http

import android.security.NetworkSecurityPolicy

/** What the app's network security config lets the SDK do. */
object FairBidHttpUtils {
    /**
     * Asks the network security policy about one host, which may differ from the app-wide answer.
     */
    @JvmStatic
    fun isCleartextPermitted(host: String): Boolean = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)

    @JvmStatic
    fun isCleartextPermitted(): Boolean = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted

    /** Each header's values joined by commas, looked up by name in any case (as HTTP names them). */
    @JvmStatic
    fun concatenateListIntoString(headers: Map<String, List<String>>): Map<String, String> =
        headers.mapValuesTo(java.util.TreeMap(String.CASE_INSENSITIVE_ORDER)) { (_, values) -> values.joinToString(",") }
}
