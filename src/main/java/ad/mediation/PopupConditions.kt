package ad.mediation

import android.app.Activity
import android.content.pm.ApplicationInfo

/** The test suite popup is for the app's developers: it shows only in a debuggable build. */
object PopupConditions {
    /**
     * Release builds lack FLAG_DEBUGGABLE, so the popup never shows there.
     */
    fun areMet(activity: Activity): Boolean = activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
