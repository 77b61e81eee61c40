/*
 * Connects the DT Exchange SDK to the mediation service. setAdapter sets the mediation name and
 * version, the child flag and the user profile, then initializes the SDK with the service as its
 * listener. clearAdapter passes on the user ID and the consent values taken from privacySettings.
 * It does this only once the SDK reports it was initialized, so it must follow setAdapter.
 */
package com.velvovik.adapters.dtexchange

import com.velvovik.adapters.DTExchangeAdapter
import com.velvovik.adapters.digitalturbine.DtAdapterListener
import com.velvovik.mediation.o
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveUserConfig

import q.a_2

internal class DTExchangeSdkBridge : DtAdapterListener {

    override fun setAdapter(service: DTExchangeAdapter) {
        InneractiveAdManager.setMediationName("CAS")
        InneractiveAdManager.setMediationVersion(a_2.b())

        // The child flag is applied before initialize, so it is set before the SDK starts.
        onAdEvent(service.privacySettings)

        val profile = a_2.b
        val profileBuilder = InneractiveUserConfig()

        // Age is set only if the SDK accepts the value; otherwise the profile carries no age.
        if (InneractiveUserConfig.ageIsValid(profile.a())) {
            profileBuilder.age = profile.a()
        }
        // Gender 0 means not set, 1 means male
        if (profile.b() != 0) {
            // Any nonzero value other than 1, for example 2, maps to FEMALE.
            profileBuilder.gender = if (profile.b() == 1) {
                InneractiveUserConfig.Gender.MALE
            } else {
                InneractiveUserConfig.Gender.FEMALE
            }
        }

        InneractiveAdManager.setUserParams(profileBuilder)
        InneractiveAdManager.initialize(
            service.contextService.context, service.appID, service
        )
    }

    override fun setTestMode(enabled: Boolean) {
        InneractiveAdManager.setLogLevel(if (enabled) 3 else 4)
    }

    override fun isEnabled(): Boolean {
        return InneractiveAdManager.wasInitialized()
    }

    override fun clearAdapter(service: DTExchangeAdapter) {
        if (!InneractiveAdManager.wasInitialized()) return

        // An empty user ID is skipped, so no blank ID reaches the SDK.
        if (service.userID.isNotEmpty())
            InneractiveAdManager.setUserId(service.userID)

        val privacySettings = service.privacySettings
        privacySettings.d("DTExchange")?.let {
            if (privacySettings.e()) {
                InneractiveAdManager.setGdprConsent(it)
            }
        }

        privacySettings.c("DTExchange")?.let {
            InneractiveAdManager.setGdprConsentString(it)
        }

        InneractiveAdManager.setUSPrivacyString(
            privacySettings.a(
                "DTExchange"
            )
        )
    }

    override fun setMuted(value: Boolean) {
        InneractiveAdManager.setMuteVideo(value)
    }

    override fun onAdEvent(privacy: o) {
        // Comparing with true treats a null result like false, so the child call runs only on an
        // explicit true.
        if (privacy.f("DTExchange") == true) {
            InneractiveAdManager.currentAudienceIsAChild()
        }
    }
}
