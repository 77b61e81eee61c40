/*
 * Helpers reading the app's debuggable flag and running actions on an Activity's UI thread; other
 * contexts drop the action.
 */
package com.pollfish.internal.ext

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo

internal fun Context.releaseMode(): Boolean {
    return applicationInfo.flags and
            ApplicationInfo.FLAG_DEBUGGABLE == 0
}

internal fun Context.runOnUiThread(action: () -> Unit) {
    if (this is Activity) {
        runOnUiThread { action() }
    }
}
