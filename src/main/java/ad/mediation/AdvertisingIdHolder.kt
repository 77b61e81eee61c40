/*
 * Writes first-start timestamps into a private SharedPreferences file, with each setter storing
 * one Long under its own key.
 */
package ad.mediation

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the install's first start timestamps (of the app version, the SDK, the SDK version).
 */
class AdvertisingIdHolder(context: Context) {
    val storage = Storage(context.getSharedPreferences("fairbid_install_metrics", Context.MODE_PRIVATE))

    class Storage(val preferences: SharedPreferences) {
        fun setFirstAppVersionStartTimestamp(timestamp: Long) = put("first_app_version_start_timestamp", timestamp)

        fun setFirstSdkStartTimestamp(timestamp: Long) = put("first_sdk_start_timestamp", timestamp)

        fun setFirstSdkVersionStartTimestamp(timestamp: Long) = put("first_sdk_version_start_timestamp", timestamp)

        // Each call overwrites any earlier timestamp under the key; apply() writes asynchronously,
        // so the call returns before the write reaches disk and reports no failure.
        private fun put(key: String, timestamp: Long) = preferences.edit().putLong(key, timestamp).apply()
    }
}
