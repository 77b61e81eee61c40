/*
 * Builds the device, app and user parameter map returned as system params. Each call creates a
 * fresh HashMap and fills it from the start options, the application context, build info, the
 * utility helpers and the OfferWallStartTask ID lookups. The Amazon ID, language, user id,
 * advertising IDs and app set scope are added only when available, so consumers must treat those
 * keys as possibly absent.
 */
package com.fyber.offerwall

import mediation.AppVersionUtils
import ad.mediation.ScreenUtils
import ad.mediation.StringSupplier
import mediation.SystemParamsProvider
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import java.util.HashMap
import java.util.Locale

internal class OfferWallInfoProvider(
    context: Context,
    private val idUtils: OfferWallStartTask,
    private val screenUtils: ScreenUtils,
    trackingIDsUtils: TrackingIDsUtils,
    private val genericUtils: Utils,
    private val startOptions: OfferWallStartOptions,
) : SystemParamsProvider {

    // Only the application context is kept, not an Activity
    private val appContext: Context = context.applicationContext
    /**
     * The tracking helper is kept only as a StringSupplier, and its name is read for install_id on
     * every call.
     */
    private val trackingIdsUtils: StringSupplier = trackingIDsUtils

    override fun getSystemParams(): Map<String, Any?> =
        HashMap<String, Any?>().apply {
            // The Amazon device ID key is present only on Amazon devices and is absent elsewhere.
            if (genericUtils.isRunningOnAmazonDevice) {
                put("amazon_device_id", idUtils.amazonDeviceId.value)
            }
            put("module", "Offer Wall")
            put("auto_requesting_enabled", false)
            put("app_id", startOptions.appId)
            put("uses_vc", startOptions.usesVc)
            put("app_name", Utils.getAppName(appContext))
            put("app_version", AppVersionUtils.getAppVersion(appContext))
            put("bundle_id", appContext.packageName)
            put("country_code", Utils.getCountryIso(appContext))
            put("device_model", Build.MODEL)
            put("device_type", if (screenUtils.isLargeScreen) "tablet" else "phone")
            // Lowercasing uses Locale.US so the language code does not change with the device's
            // default locale.
            Utils.getLocale(appContext)?.let { locale ->
                put("language_code", locale.language.lowercase(Locale.US))
            }
            put("os_name", "android")
            put("os_version", Build.VERSION.RELEASE)
            put("renderer_version", "3.43.0")
            put("sdk_version", "3.43.0")
            put("emulator", genericUtils.isEmulator)
            val userId: String? = OfferWall.getUserId()
            userId?.let { put("user_id", it) }
            // Both ID lookups are called with 5000L. A null result leaves that lookup's keys out
            // of the map entirely.
            idUtils.getCacheResult(5000L)?.let {
                put("AAID", it.name)
                put("advertising_tracking_enabled", !it.isReady)
            }
            idUtils.getAdRequest(5000L)?.let {
                put("app_set_id", it.placementId)
                // The scope key is written only when the scope is neither null nor empty.
                it.scope.takeIf { scope ->
                    !TextUtils.isEmpty(scope)
                }?.let { scope ->
                    put("app_set_id_scope", scope)
                }
            }
            put("install_id", trackingIdsUtils.name)
        }
}
