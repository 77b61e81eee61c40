/*
 * Decides whether the code runs in the app's main process; a null process name counts as the main
 * process.
 */
package com.velvovik.sdk

import android.app.Application

object ProcessUtils {
    @JvmStatic
    fun isMainProcess(application: Application): Boolean {
        val name = Application.getProcessName()
        return name == null || name == application.packageName
    }
}
