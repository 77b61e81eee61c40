package ad.mediation

import android.content.Context
import android.content.SharedPreferences

/** The test suite popup's preferences: whether it was shown (or dismissed for good). */
class TsStore(context: Context, private val sdkVersionInfo: SdkVersionInfo) {
    val preferences: SharedPreferences = context.getSharedPreferences("testsuite_preferences", Context.MODE_PRIVATE)

    fun dismissForever() {
        // Saves the SDK version along with the flag. apply() writes in the background.
        preferences.edit().putBoolean("was_displayed", true).putString("last_fairbid_version", sdkVersionInfo.getSdkVersion()).apply()
    }
}
