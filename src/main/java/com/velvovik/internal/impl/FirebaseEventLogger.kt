/*
 * Forwards each event received as an AdEventHub listener to Firebase Analytics, looking up the
 * analytics instance and its logEvent method by reflection only once, when the logger is
 * constructed.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.os.Bundle
import com.velvovik.sdk.base.AdEventHub
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventLogger(context: Context) : AdEventHub.Listener {

    private val firebaseInstance = FirebaseAnalytics::class.java
        .getMethod("getInstance", Context::class.java).invoke(null, context)!!

    private val logEventMethod = FirebaseAnalytics::class.java
        .getMethod("logEvent", String::class.java, Bundle::class.java)

    override fun onEvent(eventName: String, content: Bundle) {
        logEventMethod.invoke(firebaseInstance, eventName, content)
    }
}
