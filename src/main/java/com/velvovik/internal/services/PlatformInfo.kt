/*
 * Each getter queries the Context or the device again on every read and caches nothing. The
 * installer, version and user-agent reads catch any Throwable. A failed installer or version read
 * gives null. A failed user-agent read falls back to the http.agent system property, then to an
 * empty string.
 */
package com.velvovik.internal.services

import android.content.Context
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import java.util.Locale

/**
 * What a bid request tells about the app and the device. Values the device does not give are null.
 */
class PlatformInfo(private val context: Context) {
    /**
     * getInstallerPackageName is deprecated on newer Android versions, which is why the warning is
     * suppressed.
     */
    val installerPackage: String?
        get() = try {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        } catch (e: Throwable) {
            // Any failure, including a missing package, gives null, not an exception.
            null
        }
    /**
     * This read is not wrapped in a try, so a failure here propagates to the caller.
     */
    val appName: String?
        get() = context.packageManager.getApplicationLabel(context.applicationInfo).toString()
    val appVersion: String?
        get() = try {
            // versionName can itself be null even when the package is found.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Throwable) {
            null
        }
    /**
     * The country is empty when the default locale has no region, as with a plain "en" locale;
     * takeIf turns that into null.
     */
    val countryCode: String?
        get() = Locale.getDefault().country.takeIf { it.isNotEmpty() }
    val userAgent: String
        get() = try {
            // If the WebView call throws, the value comes from the JVM's http.agent property, then
            // from an empty string.
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Throwable) {
            System.getProperty("http.agent") ?: ""
        }
    val limitAdTracking: Int = 0
    val ipv4: String? = null
    val ipv6: String? = null
    val advertisingId: String? = null
    val vendorId: String? = null
    val deviceIdMd5: String? = null
    // OpenRTB device types: 4 phone, 5 tablet
    val deviceType: Int
        get() = if (context.resources.configuration.smallestScreenWidthDp >= 600) 5 else 4
    /**
     * as? yields null when the service is missing, so the result falls back to an empty string.
     */
    val carrier: String
        get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
    val secureRequest: Int = 1
}
