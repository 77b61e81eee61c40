package com.velvovik.internal

import android.util.Log

object ErrorLogger {
    @JvmStatic
    fun logError(error: Throwable, message: String, tag: String, cause: Throwable) {
        // The error's class name is appended to the message. The logged stack comes from cause,
        // not from error.
        Log.e(tag, message + error.javaClass.name, cause)
    }

    /**
     * An unexpected error of the SDK's own code on the named thread.
     */
    @JvmStatic
    fun sendInternalStack(error: Throwable, thread: String) {
        Log.e("CAS.AI", "Internal error on $thread thread", error)
    }
}
