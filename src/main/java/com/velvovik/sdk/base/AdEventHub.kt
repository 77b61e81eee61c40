package com.velvovik.sdk.base

import android.os.Bundle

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

    interface Listener {
        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun onEvent(name: String, params: Bundle)
    }
}
