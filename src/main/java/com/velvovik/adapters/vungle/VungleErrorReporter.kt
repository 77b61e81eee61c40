/*
 * Shared state and error mapping for the Vungle adapters: a placement registry of live banner
 * agents, and a MediationAgent extension that turns a VungleException into a load failure. Because
 * the mapping is an extension inside this object, callers reach it with with(VungleErrorReporter).
 * The registry is a plain HashMap whose values are nullable weak references.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.MediationAgent
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import java.util.HashMap

object VungleErrorReporter {

    val bannersByPlacement = HashMap<String, WeakReference<VungleBannerAd>?>()

    // Maps Vungle exception codes to mediation load failures.
    fun MediationAgent.onAdFailedToLoad(e: VungleException?) {
        // A null exception is reported the same way as an unlisted code.
        if (e == null) {
            onAdFailedToLoad("Unknown error", 0)
            return
        }
        when (e.exceptionCode) {
            1 -> {
                onAdFailedToLoad(3)
            }
            3, 5, 12, 13, 17, 18, 19, 28, 29, 30, 34, 35, 36 -> {
                onAdFailedToLoad(e.localizedMessage, 6)
            }
            4, 37 -> {
                onAdFailedToLoad("Ad Expired", 1001, 0)
            }
            6, 7, 9, 16 -> {
                onAdFailedToLoad("Not initialized", 0)
            }
            // Code 8 is also raised by the banner adapter itself when another banner for its
            // placement has not finished its impression; here it maps to the three-argument form
            // with 5000.
            8 -> {
                onAdFailedToLoad("Instance already presenting or loading", 0, 5000)
            }
            10, 25 -> {
                onAdFailedToLoad("Operation canceled", 0)
            }
            14, 21, 22, 26 -> {
                onAdFailedToLoad("Server error", 2)
            }
            15 -> {
                onAdFailedToLoad("Already playing", 0)
            }
            27, 31, 32 -> {
                onAdFailedToLoad("WebView Error", 0)
            }
            11, 20, 23, 24, 33, 38 -> {
                onAdFailedToLoad(2)
            }
            else -> {
                onAdFailedToLoad("Unknown error", 0)
            }
        }
    }
}
