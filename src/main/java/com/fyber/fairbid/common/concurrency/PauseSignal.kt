package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners when something (the app, a show) pauses and resumes.
 */
open class PauseSignal(val name: String) {
    val listeners: MutableCollection<Listener> = CopyOnWriteArrayList()

    interface Listener {
        fun onPause(signaler: PauseSignal)
        fun onResume(signaler: PauseSignal)
    }
}
