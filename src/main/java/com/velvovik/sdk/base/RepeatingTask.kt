/*
 * run calls invoke while the task is active. A false result or a call to cancel deactivates it,
 * and attachHandler makes it active again.
 */
package com.velvovik.sdk.base

import android.os.Handler

import java.util.concurrent.atomic.AtomicBoolean

abstract class RepeatingTask : () -> Boolean, CancellableTask {

    private val active = AtomicBoolean(true)

    private var handler: Handler? = null

    final override fun attachHandler(handler: Handler) {
        this.handler = handler
        active.set(true)
    }

    final override fun cancel() {
        // getAndSet ensures that only the first cancel removes the pending callbacks.
        if (active.getAndSet(false)) {
            handler?.removeCallbacks(this)
        }
    }

    final override fun isActive(): Boolean = active.get()

    override fun run() {
        // invoke is skipped once the task is inactive; returning true keeps it active.
        if (active.get() && !invoke()) {
            active.set(false)
        }
    }
}
