/*
 * Runnable that can be bound to a Handler, queried, and cancelled.
 */
package com.velvovik.sdk.base

import android.os.Handler

interface CancellableTask : Runnable {

    fun attachHandler(handler: Handler)

    fun isActive(): Boolean

    fun cancel()
}
