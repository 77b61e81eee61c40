/*
 * Saves a config response as a JSON string under one fixed key in private shared preferences,
 * replacing the previous one; apply() writes it in the background.
 */
package ad.mediation

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

internal class ConfigCache(
    context: Context
) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("com.fyber.fairbid.sdk", Context.MODE_PRIVATE)

    fun saveConfig(response: JSONObject) {
        prefs.edit().putString(
            "config.cache",
            response.toString()
        ).apply()
    }
}
