/*
 * Stores the banner, interstitial, load-mode and rewarded-fallback settings, and exposes them
 * through the `AdSettings` interface. Each raw field uses -1 for "never set", and its getter then
 * falls back to a fixed default. `applyRemoteSettings` merges three sources per setting: the
 * manager's remote config, a value set locally, and the saved preference. The debug, test and
 * consent flags are read live from `CoreServices` rather than stored here.
 */
package com.velvovik.internal.impl

import android.annotation.SuppressLint
import android.util.Log
import ads.core.AdSettings
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.CoreServices
import com.velvovik.internal.services.PrefsStore

internal class AdsSettings : AdSettings {

    private var ready = false

    /**
     * -1 only until the setter runs or a saved pref is read. The setter clamps to 0 or more, so
     * once set, the default of 30 is no longer returned.
     */
    private var bannerRefreshRaw = -1

    /**
     * Example: never set returns 30. Setting -5 stores 0, so the getter then returns 0, not 30.
     */
    override var bannerRefreshInterval: Int
        get() = if (bannerRefreshRaw < 0) 30 else bannerRefreshRaw
        set(value) {
            bannerRefreshRaw = if (value <= 0) 0 else value
            if (CoreServices.isDebugMode()) {
                log("Banner refresh interval = $bannerRefreshRaw")
            }
        }

    /**
     * Same sentinel scheme as the banner interval, but the fallback is 0.
     */
    private var interstitialRaw = -1

    override var interstitialInterval: Int
        get() = if (interstitialRaw < 0) 0 else interstitialRaw
        set(value) {
            interstitialRaw = if (value <= 0) 0 else value
            if (CoreServices.isDebugMode()) {
                log("Interstitial interval = $interstitialRaw")
            }
        }

    /**
     * Assignments are kept only before `CoreServices` reports initialization. Later assignments
     * are dropped with an error log, and the earlier set stays in effect.
     */
    override var testDeviceIds: Set<String> = HashSet()
        set(value) {
            if (!CoreServices.isInitialized()) {
                field = value
            } else {
                Log.e(
                    TAG,
                    "Test device IDs cannot be applied after initialization MediationManager!"
                )
            }
        }

    /**
     * null means undecided. The getter below treats both null and true as allowed, so only an
     * explicit false disables it.
     */
    private var allowInterForRewarded: Boolean? = null
    override val isAllowInterForRewarded: Boolean
        get() = allowInterForRewarded != false

    override val isReady: Boolean
        get() = ready

    @get:SuppressLint("WrongConstant")
    override val loadMode: Int
        get() = if (loadModeRaw < 0) 2 else loadModeRaw

    /**
     * In this class it is assigned only from prefs in `applyRemoteSettings`. While it is -1, the
     * getter returns 2.
     */
    private var loadModeRaw = -1

    override val isDebugMode: Boolean
        get() = CoreServices.isDebugMode()

    override val debugMode: Boolean
        get() = isDebugMode

    override val isTestEnabled: Boolean
        get() = CoreServices.isTestMode()

    override val isConsentRequired: Boolean
        get() = CoreServices.privacy.isConsentRequired()

    override val retryAttempt = 3

    // Time a network has to load an ad
    override val loadTimeoutSecs = 10

    override val cacheCapacity = 1

    private fun log(message: String) {
        Log.println(Log.DEBUG, TAG, "AdsSettings: $message")
    }

    /**
     * Without an app context nothing is read or written, so the raw values keep their current
     * state.
     */
    fun applyRemoteSettings(manager: AdsManagerImpl) {
        val app = CoreServices.getContextOrNull() ?: return
        try {
            val prefs = PrefsStore.getPreferences(app)
            val editor = prefs.edit()

            val config = manager.getConfig()

            val bannerInterval = config.bannerRefreshInterval
            // The getter never returns below 0, so the raw value decides between saving a local
            // value and restoring the saved pref.
            if (bannerInterval > -1) {
                bannerRefreshInterval = bannerInterval
                if (isDebugMode) {
                    Log.println(
                        Log.DEBUG,
                        TAG,
                        "AdsSettings [Remote Settings] Banner Ads refresh interval changed to ${config.bannerRefreshInterval} sec"
                    )
                }
            } else if (bannerRefreshRaw > -1) {
                editor.putInt("pref_banner_refresh", bannerRefreshRaw)
            } else {
                // A restored pref bypasses the setter, so it is neither clamped nor logged.
                // Example: remote -1, never set locally, saved 20 gives a raw value of 20. With no
                // saved pref, the value stays -1.
                bannerRefreshRaw = prefs.getInt("pref_banner_refresh", -1)
            }

            // Same three-way choice as the banner: a remote value of 0 or more wins, otherwise a
            // local value is saved, otherwise the saved value is loaded.
            val interInterval = config.interstitialInterval
            if (interInterval > -1) {
                interstitialInterval = interInterval
                if (isDebugMode) {
                    Log.println(
                        Log.DEBUG,
                        TAG,
                        "AdsSettings [Remote Settings] Interstitial Ads interval changed to ${config.interstitialInterval} sec"
                    )
                }
            } else if (interstitialRaw > -1) {
                editor.putInt("pref_inter_interval", interstitialRaw)
            } else {
                interstitialRaw = prefs.getInt("pref_inter_interval", -1)
            }

            // There is no remote value for load mode, so it only moves between the local field and
            // prefs.
            if (loadModeRaw > -1) {
                editor.putInt("pref_load_mode", loadModeRaw)
            } else {
                loadModeRaw = prefs.getInt("pref_load_mode", -1)
            }

            // `contains` is checked first so that a missing key leaves the field null (allowed)
            // instead of reading the default false.
            var allowInter = allowInterForRewarded
            if (allowInter == null) {
                if (prefs.contains("pref_allow_inter_for_rew")) {
                    allowInter = prefs.getBoolean("pref_allow_inter_for_rew", false)
                }
            } else {
                editor.putBoolean("pref_allow_inter_for_rew", allowInter)
            }
            if (allowInter != null) {
                allowInterForRewarded = allowInter
            }

            // Every queued put is written by this single call. If every branch restored from
            // prefs, the editor has nothing to write.
            editor.apply()
        } catch (e: Throwable) {
            // Catches any `Throwable`, so a prefs failure is logged and the settings keep whatever
            // was applied before the failure.
            ErrorLogger.logError(e, "Edit CAS Prefs failed: ", TAG, e)
        }
    }

    private companion object {
        const val TAG = "CAS.AI"
    }
}
