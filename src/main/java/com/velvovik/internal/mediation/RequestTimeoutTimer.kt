/*
 * Calls a unit's request timeout after one fifth of the configured load timeout. It holds the unit
 * weakly, so a collected unit makes the timer inactive and run do nothing.
 */
package com.velvovik.internal.mediation

import android.os.Handler
import com.velvovik.mediation.PlacementAgent
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.Threads
import mediation.AdManagerBuilder
import java.lang.ref.WeakReference

internal open class RequestTimeoutTimer : CancellableTask {

    private var unitRef: WeakReference<PlacementAgent>? = null
    private var handler: Handler? = null

    override fun cancel() {
        unitRef = null
        handler?.removeCallbacks(this)
        handler = null
    }

    override fun isActive(): Boolean {
        return unitRef?.get() != null
    }

    fun startTimer(unit: PlacementAgent) {
        cancel()
        unit.beginRequest()
        unitRef = WeakReference(unit)

        // Example: a load timeout of 10 gives a delay of 10 * 1000 / 5 = 2000.
        Threads.postOnBackgroundDelayed(
            AdManagerBuilder.settings.loadTimeoutSecs * 1000 / 5, this
        )
    }

    fun isPendingFor(unit: PlacementAgent): Boolean {
        // True when no unit is pending or the pending unit is this one.
        return unitRef?.get().let { it == null || it == unit }
    }

    override fun attachHandler(handler: Handler) {
        this.handler = handler
    }

    override fun run() {
        handler = null
        val unit = unitRef?.get()
        unit?.onRequestTimeout()
        unitRef = null
    }
}
