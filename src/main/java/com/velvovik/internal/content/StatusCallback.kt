/*
 * Carries one listener event to the main thread: post stores a code and payload and queues this
 * Runnable, and run maps the code onto an AdCallback method. Two codes fan out: CONTENT_FAILED
 * becomes onError then onClosed, and CONTENT_SHOWN becomes onShown then onImpression.
 */
package com.velvovik.internal.content

import android.util.Log
import ads.core.AdCallback
import ads.core.AdEvents
import ads.core.AdInfo2
import com.velvovik.sdk.base.Threads

internal const val CALLBACK_CLICKED = 0
internal const val CALLBACK_COMPLETED = 1
internal const val CALLBACK_AD_CLOSED = 2
internal const val CALLBACK_SHOW_FAILED = 3
internal const val CALLBACK_CONTENT_FAILED = 4
internal const val CALLBACK_AD_SHOWN = 5
internal const val CALLBACK_IMPRESSION = 6
internal const val CALLBACK_CONTENT_SHOWN = 7

internal class StatusCallback(
        private val listener: AdCallback?
) : Runnable {

    private var code: Int = -1
    private var payload: Any = Unit

    fun post(newCode: Int, obj: Any) {
        code = newCode
        payload = obj
        // With no listener, nothing is queued and the event is dropped.
        listener?.let { Threads.postOnMain(this) }
    }

    override fun run() {
        val cb = listener ?: return
        dispatch(cb, code, payload)
    }

    companion object {
        @JvmStatic
        private fun dispatch(cb: AdCallback, code: Int, payload: Any) {
            // Each nested dispatch has its own try, so a throwing onError still lets onClosed run;
            // a payload of the wrong type ends up as a logged ClassCastException.
            try {
                // Codes outside the constants above match no branch and do nothing.
                when (code) {
                    CALLBACK_CLICKED -> cb.onClicked()
                    CALLBACK_COMPLETED -> cb.onComplete()
                    CALLBACK_AD_CLOSED -> cb.onClosed()
                    CALLBACK_SHOW_FAILED -> cb.onError(payload as String)
                    CALLBACK_CONTENT_FAILED -> {
                        dispatch(cb, CALLBACK_SHOW_FAILED, payload)
                        dispatch(cb, CALLBACK_AD_CLOSED, payload)
                    }
                    CALLBACK_AD_SHOWN -> cb.onShown(payload as AdInfo2)
                    CALLBACK_IMPRESSION -> { // Revenue
                        // Listeners that are not AdEvents get no impression callback.
                        if (cb is AdEvents) {
                            cb.onImpression(payload as AdInfo2)
                        }
                    }
                    CALLBACK_CONTENT_SHOWN -> {
                        dispatch(cb, CALLBACK_AD_SHOWN, payload)
                        dispatch(cb, CALLBACK_IMPRESSION, payload)
                    }
                }
            } catch (e: Throwable) {
                Log.e("CAS.AI", "Callback: $code: ${e.javaClass.name}", e)
            }
        }
    }
}
