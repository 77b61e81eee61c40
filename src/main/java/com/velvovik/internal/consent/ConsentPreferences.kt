/*
 * Reads consent values that a consent tool stores in default shared preferences under the IAB
 * keys: TC string, CMP id, vendor consents, gdprApplies and the US Privacy string. Every getter
 * goes through the preferences property. That property reloads the default preferences from the
 * application context whenever the weakly held cache has been cleared. A missing key maps to a
 * neutral value: 0, null or false.
 */
package com.velvovik.internal.consent

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvovik.internal.services.CoreServices
import java.lang.ref.WeakReference

internal object ConsentPreferences {

    /**
     * Held weakly so it can be collected; the getter fetches it again when that happens.
     */
    private var preferencesCache: WeakReference<SharedPreferences>? = null

    private val preferences: SharedPreferences
        get() {
            var cached = preferencesCache?.get()
            if (cached == null) {
                cached = PreferenceManager.getDefaultSharedPreferences(
                    CoreServices.getContextService().getContext().applicationContext
                )
                preferencesCache = WeakReference(cached)
            }
            return cached
        }

    /**
     * The Consent Management Provider name.
     *
     * @param id: ID Consent Management Platform (CMP)
     * @return name of the CMP, or the unknown id
     */
    fun getCmpName(id: Int) = when (id) {
        2 -> "SFBX"
        3 -> "Liveramp"
        5 -> "Usercentrics"
        6 -> "Sourcepoint Dialogue"
        7 -> "Didomi"
        10 -> "Quantcast Choices"
        21 -> "Traffective"
        28 -> "Onetrust / Cookiepro"
        31 -> "Consentmanager"
        35 -> "BurdaForward GmbH"
        76 -> "Sibbo"
        90 -> "Commanders Act"
        123 -> "Iubenda"
        171 -> "Viber Media"
        300 -> "Google UMP"
        303 -> "Impala"
        306 -> "mobile.de"
        309 -> "Kleinanzeigen"
        318 -> "Seven.One Entertainment"
        348 -> "Outfit7"
        397 -> "Autoscout24"
        else -> "Unknown Id: $id"
    }

    /**
     * Opt-out flag of the US Privacy string
     * @return 1 for 'Y', 2 for 'N', else 0
     */
    fun getUsPrivacyConsent(): Int {
        // Reads the third character (index 2). A missing string, or one shorter than three
        // characters, gives 0.
        return when(preferences.getString("IABUSPrivacy_String", null)?.getOrNull(2)) {
            'Y' -> 1
            'N' -> 2
            else -> 0
        }
    }

    fun getCmpSdkId(): Int {
        // 0 when no CMP id is stored.
        return preferences.getInt("IABTCF_CmpSdkID", 0)
    }

    fun getTcString(): String? {
        return preferences.getString("IABTCF_TCString", null)
    }

    /**
     * @return status of the vendor consent for Vendor ID 755
     */
    fun getVendorConsentStatus(): Int {
        val consents = preferences.getString("IABTCF_VendorConsents", null)
        // Index 754 is the 755th character, the documented vendor 755. A string shorter than 755
        // characters gives 0, '1' gives 1, and any other character such as '0' gives 2.
        val char = consents?.getOrNull(754)
        return when (char == null) {
            true -> 0
            else -> if (char == '1') 1 else 2
        }
    }

    fun getUsPrivacyString(): String? {
        return preferences.getString("IABUSPrivacy_String", null)
    }

    fun hasVendorConsents(): Boolean {
        // Only the key's presence is checked, so even an empty stored string counts.
        return preferences.contains("IABTCF_VendorConsents")
    }

    fun getGdprApplies(): Boolean? {
        // The default 5 lies outside 0 and 1, so a missing key gives null, like any other stored
        // value.
        return when(preferences.getInt("IABTCF_gdprApplies", 5)) {
            0 -> false
            1 -> true
            else -> null
        }
    }
}
