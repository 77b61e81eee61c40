package com.velvovik.internal.services

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences: the settings and the placements enabled so far.
 */
object PrefsStore {

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("velvovik_ads", Context.MODE_PRIVATE)

    @JvmStatic
    fun addEnabled(prefs: SharedPreferences, flags: Int) {
        // Flags are ORed into the saved mask, so an enabled placement stays set until saveEnabled
        // overwrites the whole mask.
        saveEnabled(prefs, prefs.getInt("pref_enabled", 0) or flags)
    }

    @JvmStatic
    fun saveEnabled(prefs: SharedPreferences, mask: Int) {
        // apply writes to disk asynchronously; reads in this process see the new mask at once.
        prefs.edit().putInt("pref_enabled", mask).apply()
    }
}
