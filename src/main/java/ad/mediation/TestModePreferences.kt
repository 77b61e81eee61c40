/*
 * Stores a per-network test-mode flag in private shared preferences named after the network's
 * canonical name. apply writes it asynchronously without blocking the caller.
 */
package ad.mediation

import android.content.Context
import android.content.SharedPreferences
import com.fyber.fairbid.mediation.Network

class TestModePreferences(network: Network, context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(
        "fairbid.${network.canonicalName}", Context.MODE_PRIVATE
    )

    fun setTestMode(enabled: Boolean) {
        preferences.edit().putBoolean("test_mode_enabled", enabled).apply()
    }

}
