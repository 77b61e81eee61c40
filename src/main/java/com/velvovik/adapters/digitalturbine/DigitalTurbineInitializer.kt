/*
 * Prepares and starts the ad SDK for the adapter. setAdapter needs a resumed activity; it applies
 * targeting user info, privacy and consent values, and injects network adapters into the registry.
 * It then posts configuration to the main thread, where the SDK starts with auto requesting
 * disabled and the adapter as its listener. Failures in user info or injection only log warnings,
 * while a failure during configuration is passed to onInitialized as error text. isEnabled reports
 * whether the SDK has started.
 */
package com.velvovik.adapters.digitalturbine

import android.app.Activity
import android.content.ActivityNotFoundException
import com.velvovik.adapters.DTExchangeAdapter
import com.velvovik.mediation.MediationListener
import com.velvovik.sdk.base.Threads
import com.fyber.fairbid.ads.FairBid
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import mediation.AdManagerBuilder
import java.util.Calendar

class DigitalTurbineInitializer : DtAdapterListener {

    override fun isEnabled(): Boolean = FairBid.isStarted()

    override fun setTestMode(enabled: Boolean) {
        Logger.setDebugLogging(enabled)
    }

    override fun setMuted(muted: Boolean) {
    }

    override fun onAdEvent(privacy: MediationListener) {
        // Ignore
    }

    override fun setAdapter(adapter: DTExchangeAdapter) {
        // Throws before any setting is applied when no activity is resumed.
        val activity = adapter.contextService.getResumedActivity() ?: throw ActivityNotFoundException()
        try {
            applyUserInfo()
        } catch (e: Throwable) {
            adapter.warning("Set User info failed: $e")
        }
        // Privacy values and the user id are pushed before the posted SDK start runs.
        clearAdapter(adapter)
        try {
            val appContext = activity.applicationContext
            DTAdapterRegistry.injectAdapters(appContext)
        } catch (e: Throwable) {
            adapter.warning("DT Inject failed: Disable Not Connected Adapters: $e")
        }
        DTAdapterRegistry.markTestSuiteShown(activity)
        Threads.postOnMain {
            configureSdk(adapter, activity)
        }
    }

    private fun configureSdk(adapter: DTExchangeAdapter, activity: Activity) {
        try {
            // With auto requesting disabled, placements request only when agents call request
            // themselves.
            val configurator = FairBid.configureForAppId(adapter.appID).disableAutoRequesting()
                .withFairBidListener(adapter)

            if (adapter.settings.debugMode) configurator.enableLogs()
            configurator.start(activity)
        } catch (e: Throwable) {
            adapter.onInitialized(e.toString())
        }
    }

    override fun clearAdapter(adapter: DTExchangeAdapter) {
        val context = adapter.contextService.getContext()
        val privacy = adapter.privacySettings
        UserInfo.setIabUsPrivacyString(privacy.getRawString("DTExchange"), context)
        val consentString = privacy.getString("DTExchange")
        // The consent string and the consent boolean are set only when present; the raw privacy
        // string is passed as returned.
        if (consentString != null) {
            UserInfo.setGdprConsentString(consentString, context)
        }
        privacy.getNullableBoolean("DTExchange")?.let {
            UserInfo.setGdprConsent(it, context)
        }
        // An empty user id is skipped.
        if (adapter.userID.isNotEmpty()) {
            UserInfo.setUserId(adapter.userID)
        }
    }

    private fun applyUserInfo() {
        val builder = AdManagerBuilder.targetingOptions
        // Gender 1 maps to male and 2 to female; any other value leaves gender unset.
        when (builder.gender) {
            1 -> UserInfo.setGender(Gender.MALE)
            2 -> UserInfo.setGender(Gender.FEMALE)
        }
        if (builder.location != null) {
            UserInfo.setLocation(builder.location)
        }
        // The birth date is derived from age: an age of 30 gives a date 30 years back with the
        // month and day fields cleared.
        if (builder.age > 0) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -builder.age)
            calendar.clear(Calendar.MONTH)
            calendar.clear(Calendar.DATE)
            UserInfo.setBirthDate(calendar.time)
        }
    }
}
