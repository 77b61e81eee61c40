/*
 * Connects the AppLovin SDK to the mediation layer: initMain builds SDK settings from the shared
 * mediation settings, privacy flags and targeting options, creates the SDK instance and starts
 * initialization, and onSdkInitialized reports back through onInitialized. The sdk field is set
 * only in initMain, so the banner, interstitial and rewarded factories and the mute and debug
 * handlers must run after it. Each ad agent gets the same sdk instance and a unit id chosen by
 * getUnitId with a different number per format.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinGender
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationListener
import com.velvovik.mediation.NetworkInfo
import java.util.Calendar
import kotlin.reflect.KClass
import ads.core.AdSize2
import mediation.AdManagerBuilder

open class AppLovinAdapter(net: String) : MediationNetwork(net), AppLovinSdk.SdkInitializationListener {

    override fun getNetworkClass(): KClass<*> = AppLovinFullscreenActivity::class
    override fun getRequiredVersion(): String = "11.11.3"
    override fun getAdapterVersion(): String = "11.11.3.1"

    override fun getVersionAndVerify(): String = AppLovinSdk.VERSION

    /**
     * Checks the app id before init: an empty id, or any id whose length is not exactly 86
     * characters, gets an error message; otherwise null is returned.
     */
    override fun getVerifyError(): String? {
            return when {
                appID.isEmpty() -> "AppId is empty"
                appID.length != 86 -> "AppId is invalid"
                else -> null
            }
    }

    /**
     * Assigned only in initMain; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdk: AppLovinSdk

    override fun initMain() {
        // A non-empty init ad unit list switches to MAX mode, which hands the SDK a resumed
        // activity instead of the plain context and passes those ids into the settings.
        val isMax = getInitAdUnitIds().isNotEmpty()
        val activity = contextService.run {
            if (isMax) getResumedActivity() else getContext()
        }
        // Privacy flags are pushed before the SDK instance is created, so they are already set
        // when getInstance and initializeSdk run.
        onUserPrivacyChanged(privacySettings)

        val settings = AppLovinSdkSettings(activity)
        settings.isMuted = this.settings.isMutedAdSounds
        if (this.settings.debugMode) {
            settings.isVerboseLogging = true
        }
        if (isMax) {
            settings.initializationAdUnitIds = getInitAdUnitIds()
        }
        settings.isCreativeDebuggerEnabled = false

        sdk = AppLovinSdk.getInstance(appID, settings, activity)
        // In MAX mode the provider is "max"; otherwise the plugin version is set to the same value
        // as getAdapterVersion and the provider is "cas".
        sdk.mediationProvider = if (isMax) "max" else {
            sdk.setPluginVersion("11.11.3.1")
            "cas"
        }

        if (userID.isNotEmpty()) {
            sdk.userIdentifier = userID
        }

        // A failure of the reflective helper is only logged, so init goes on with the debugger
        // setting unchanged.
        try {
            sdk.disableMediationDebuggerAutoInit()
        } catch (e: Throwable) {
            warning(e.toString())
        }

        val targetingData = sdk.targetingData
        val targeting = AdManagerBuilder.targetingOptions
        // Gender code 1 maps to male and 2 to female; any other value leaves the SDK gender unset.
        if (targeting.gender == 1) {
            targetingData.gender = AppLovinGender.MALE
        } else if (targeting.gender == 2) {
            targetingData.gender = AppLovinGender.FEMALE
        }
        try {
            if (targeting.age > 0) {
                // Birth year is the current calendar year minus the age, so age 30 gives a year 30
                // below the current one; ages of 0 or less are skipped.
                targetingData.yearOfBirth = Calendar.getInstance()[Calendar.YEAR] - targeting.age
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }

        // Passing this as the listener makes onSdkInitialized fire when startup ends.
        sdk.initializeSdk(this)
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        onInitialized()
    }

    override fun onUserPrivacyChanged(privacy: MediationListener) {
        val activity = contextService.getContext()

        // Each of the three lookups on the "AppLovin" key sets its flag only when it returns
        // non-null: consent, do-not-sell and age restriction.
        privacySettings.getNullableBoolean("AppLovin")?.let {
            AppLovinPrivacySettings.setHasUserConsent(it, activity)
        }
        privacySettings.getBoolean("AppLovin")?.let {
            AppLovinPrivacySettings.setDoNotSell(it, activity)
        }
        privacySettings.getOptionalBoolean("AppLovin")?.let {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(it, activity)
        }
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        // Needs initMain to have run, since sdk is lateinit.
        sdk.settings.isMuted = mute
    }

    /**
     * Banner, interstitial and rewarded pass 1, 2 and 4 to getUnitId and share the one sdk
     * instance.
     */
    override fun initBanner(info: NetworkInfo, size: AdSize2) = AppLovinBannerAdapter(getUnitId(info, 1), sdk)

    override fun initInterstitial(info: NetworkInfo): MediationAgent = AppLovinInterstitialAdapter(getUnitId(info, 2), sdk)

    override fun initRewarded(info: NetworkInfo): MediationAgent = AppLovinIncentivizedAdapter(getUnitId(info, 4), sdk)

    override fun onDebugModeChanged(debugMode: Boolean) {
        sdk.settings.isVerboseLogging = debugMode
    }

}
