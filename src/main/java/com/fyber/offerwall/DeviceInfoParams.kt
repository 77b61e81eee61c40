/*
 * Builds the map of app, device and user parameters that getSystemParams returns. Each call
 * gathers fresh values into a new HashMap from the injected helpers, static Utils calls, Build
 * fields and the application context, using the keys in the companion object. Some entries are
 * conditional: the Amazon device id appears only on Amazon devices, the language and user id only
 * when non-null, and the advertising and app set id entries only when their requests return a
 * result.
 */
package com.fyber.offerwall

import ad.mediation.AdvertisingSettings
import mediation.SystemParamsProvider as Module
import ad.mediation.ScreenUtils
import mediation.AppVersionUtils.getAppVersion
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.user.UserInfo
import java.util.Locale
import rendering.RendererInfo

class DeviceInfoParams(
    context: Context,
    private val idUtils: IdUtils,
    private val screenUtils: ScreenUtils,
    private val trackingIDsUtils: TrackingIDsUtils,
    private val genericUtils: Utils,
    private val fairBidStartOptions: AdvertisingSettings
) : Module {

    /**
     * The application context is kept, so an Activity passed in as context is not retained.
     */
    private val applicationContext: Context = context.applicationContext

    override fun getSystemParams(): MutableMap<String, Any?> {
        return HashMap<String, Any?>().apply {

            if (genericUtils.isRunningOnAmazonDevice()) {
                put(AMAZON_DEVICE_ID, idUtils.amazonDeviceId.value)
            }

            put(MODULE, "FairBid")
            // auto_requesting_enabled carries the value of fairBidStartOptions.initialized at the
            // time of the call.
            put(AUTO_REQUESTING_ENABLED, fairBidStartOptions.initialized.get())
            put(APP_ID, fairBidStartOptions.pendingId)
            put(APP_NAME, Utils.getAppName(applicationContext))
            put(APP_VERSION, getAppVersion(applicationContext))
            put(BUNDLE_ID, applicationContext.packageName)
            put(COUNTRY_CODE, Utils.getCountryIso(applicationContext))
            put(DEVICE_MODEL, Build.MODEL)
            put(DEVICE_TYPE, if (screenUtils.isLargeScreen) TABLET_DEVICE_KEY else PHONE_DEVICE_KEY)
            Utils.getLocale(applicationContext)?.let {
                // Lowercased with Locale.US so the result does not depend on the device locale's
                // casing rules; for example, "EN" becomes "en".
                put(LANGUAGE_CODE, it.language.lowercase(Locale.US))
            }
            put(OS_NAME, "android")
            put(OS_VERSION, Build.VERSION.RELEASE)
            put(RENDERER_VERSION, RendererInfo.getVersion())
            put(SDK_VERSION, "3.43.0")
            put(SYSTEM_EMULATOR, genericUtils.isEmulator())
            UserInfo.getRawUserId()?.let {
                put(SYSTEM_USER_ID, it)
            }

            // Both ids are requested with a timeout of 5 seconds
            idUtils.cacheResult(5000L)?.let {
                // The AAID value comes from the result's name.
                put(AAID, it.name)
                // The flag is the negation of isReady: a result with isReady true is reported as
                // tracking disabled.
                put(ADVERTISING_TRACKING_ENABLED, !it.isReady)
            }

            idUtils.appSetIdRequest(5000L)?.let {
                // The app set id comes from the result's placementId.
                put(APP_SET_ID, it.placementId)
                val scope = it.scope

                // The scope is added only when it is non-null and non-empty; TextUtils.isEmpty
                // treats null as empty.
                if (!TextUtils.isEmpty(scope)) {
                    put(APP_SET_ID_SCOPE, scope)
                }
            }

            // Added on every call, whatever the id results above.
            put(INSTALL_ID, trackingIDsUtils.installId)
        }
    }

    /**
     * Keys of the returned map. TABLET_DEVICE_KEY and PHONE_DEVICE_KEY are values of device_type
     * rather than keys.
     */
    companion object {
        private const val APP_ID = "app_id"
        private const val AUTO_REQUESTING_ENABLED = "auto_requesting_enabled"
        private const val APP_NAME = "app_name"
        private const val APP_VERSION = "app_version"
        private const val BUNDLE_ID = "bundle_id"
        private const val COUNTRY_CODE = "country_code"
        private const val DEVICE_MODEL = "device_model"
        private const val DEVICE_TYPE = "device_type"
        private const val TABLET_DEVICE_KEY = "tablet"
        private const val PHONE_DEVICE_KEY = "phone"
        private const val LANGUAGE_CODE = "language_code"
        private const val OS_NAME = "os_name"
        private const val OS_VERSION = "os_version"
        private const val MODULE = "module"
        private const val RENDERER_VERSION = "renderer_version"
        private const val SDK_VERSION = "sdk_version"
        private const val SYSTEM_EMULATOR = "emulator"
        private const val SYSTEM_USER_ID = "user_id"
        private const val ADVERTISING_TRACKING_ENABLED = "advertising_tracking_enabled"
        private const val INSTALL_ID = "install_id"
        private const val AMAZON_DEVICE_ID = "amazon_device_id"
        private const val APP_SET_ID = "app_set_id"
        private const val APP_SET_ID_SCOPE = "app_set_id_scope"
        private const val AAID = "AAID"
    }
}
