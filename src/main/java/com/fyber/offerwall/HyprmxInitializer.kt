/*
 * Holds the settings for starting HyprMX (distributor id, user id, child-directed flag and
 * listener) plus a flag that starts as not initialized.
 */
package com.fyber.offerwall

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import java.util.concurrent.atomic.AtomicBoolean

class HyprmxInitializer(
        val hyprMX: HyprMX,
        val context: Context,
        val distributorId: String,
        val userId: String,
        val childDirected: Boolean,
        val initListener: HyprMXIf.HyprMXInitializationListener
) {
    /**
     * Starts false; being atomic, it can be flipped with compare-and-set from any thread.
     */
    val initialized = AtomicBoolean(false)

    companion object {
        // One value shared by every instance, unknown until assigned.
        var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    }
}
