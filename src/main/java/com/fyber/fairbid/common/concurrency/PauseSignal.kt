package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tells its listeners when something (the app, a show) pauses and resumes.
 */
open class PauseSignal(@JvmField val name: String) {
    @JvmField
    val paused = AtomicBoolean(false)

    /**
     * Copy-on-write, so listeners may be added or removed while the list is being walked.
     */
    @JvmField
    val pauseListeners: MutableCollection<Listener> = CopyOnWriteArrayList()

    /** When the last pause began, and the last resume (milliseconds). */
    @JvmField
    var pauseTime = 0L

    @JvmField
    var resumeTime = 0L

    interface Listener {
        fun onPause(signaler: PauseSignal)
        fun onResume(signaler: PauseSignal)
    }
}
