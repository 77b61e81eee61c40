package com.fyber.fairbid.internal

import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.offerwall.AdUnitSettings
import com.fyber.offerwall.ValueStore

/** The SDK's settings of an ad type (config sdk_configuration); banners have none. */
object AdTypeConfigs {
    /**
     * Banners and unknown types get settings built from null, not the ones in sdk_configuration.
     */
    fun forAdType(adType: Constants.AdType, sdkConfiguration: MediationConfig.SdkConfiguration): ValueStore = when (adType) {
        Constants.AdType.REWARDED -> sdkConfiguration.rewarded
        Constants.AdType.INTERSTITIAL -> sdkConfiguration.interstitial
        else -> AdUnitSettings(null)
    }
}
