package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the SDK's status messages to the test suite's screens: a message sent through
 * eventBusMainThread reaches, on the main thread, every receiver registered for its what.
 */
object EventBus {
    private val receivers = ConcurrentHashMap<Int, CopyOnWriteArrayList<Handler.Callback>>()

    @JvmStatic
    val eventBusMainThread: Handler by lazy {
        // Created on first use and bound to the main looper, so receivers run on the main thread
        // whichever thread sends.
        Handler(Looper.getMainLooper()) { message ->
            receivers[message.what]?.forEach { it.handleMessage(message) }
            // Returns true even with no receivers, so the Handler does nothing more with the
            // message.
            true
        }
    }

    @JvmStatic
    fun registerReceiver(what: Int, receiver: Handler.Callback) {
        // addIfAbsent: registering the same receiver twice still delivers each message once.
        receivers.getOrPut(what) { CopyOnWriteArrayList() }.addIfAbsent(receiver)
    }

    @JvmStatic
    fun unregisterReceiver(what: Int, receiver: Handler.Callback) {
        // The emptied list stays in the map; hasReceivers counts it as none.
        receivers[what]?.remove(receiver)
    }

    /** Event codes named by their senders. */
    object Events {
        /** The test suite's placements changed. */
        const val PLACEMENTS_READY = 6
    }

    @JvmStatic
    fun hasReceivers(what: Int): Boolean = !receivers[what].isNullOrEmpty()
}
