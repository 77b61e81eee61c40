package com.velvovik.sdk.base

import android.content.Context
import android.os.Bundle
import com.velvovik.internal.impl.FirebaseEventLogger

import java.lang.reflect.InvocationTargetException

object AdEventHub {
    var impressionEvent: String = "CAS_Impression"
    var failEvent: String = "CAS_Fail"
    var adEvent: String = "PSV_AdEvent"

    /**
     * Only this object can assign the listener, so callers outside it can read it but never
     * replace it.
     */
    var listener: Listener? = null
        private set

    /**
     * Called as the SDK starts: ad events go to Firebase Analytics where the app has it.
     */
    fun start(context: Context) {
        listener = try { FirebaseEventLogger(context) } catch (e: Throwable) { null }
    }

    interface Listener {
        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun onEvent(name: String, params: Bundle)
    }
}
