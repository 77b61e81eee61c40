/*
 * Reports a fixed SDK version string along with the app version passed in.
 */
package ad.mediation

class SdkVersionInfo(private val appVersion: String) {
    fun getSdkVersion(): String = "3.43.0"
    fun getAppVersion(): String = appVersion
}
