package com.velvovik.mediation

import ads.core.AdSize2

interface NetworkInfo {
    val identifier: String

    val label: String

    val network: String

    val level: Int

    val settingsCache: MediationSettings?

    fun resetSettingsCache()

    /**
     * The name of a network's unit for an ad format (1 banner, 2 interstitial, 4 rewarded, 8
     * native, 64 app open), or null when the format has none.
     */
    fun buildUnitName(
        name: String,
        type: Int,
        adSize: AdSize2?,
        isMREC: Boolean,
        enableAdaptive: Boolean
    ): String?
}
