package mediation

import android.content.Context
import android.content.pm.PackageManager

object AppVersionUtils {
    /** The app's version name, or "" when the package manager does not know it. */
    @JvmStatic
    fun getAppVersion(context: Context): String = try {
        // versionName may be null in the package info. orEmpty turns that into "" as well.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
