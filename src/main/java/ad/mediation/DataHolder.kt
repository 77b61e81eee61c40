package ad.mediation

import android.content.Context

/**
 * The SDK's stored start data: the event server's init timestamp and whether the app integrates Soomla.
 */
class DataHolder(context: Context) {
    private val preferences = context.getSharedPreferences("fairbid_data", Context.MODE_PRIVATE)

    /**
     * apply() writes in the background; the call returns at once.
     */
    fun saveInitTimestamp(timestamp: Long) = preferences.edit().putLong("init_timestamp", timestamp).apply()

    /**
     * Reads false when nothing has been stored under the key.
     */
    fun isSoomlaIntegrated(): Boolean = preferences.getBoolean("soomla_integrated", false)
}
