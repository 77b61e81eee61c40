package com.velvovik.internal.services

import com.velvovik.internal.consent.ConsentPreferences
import com.velvovik.mediation.MediationListener

/**
 * The user's privacy state: the regulation that applies (IAB keys), the consent flow's result and
 * the tagged audience. Network-keyed reads give the same answer for every network.
 */
class UserPrivacy : MediationListener {

    // 0 not asked, 1 accepted, 2 declined
    private var consent = 0

    // 1 = children
    var audience = 0

    val gdprApplies: Boolean
        get() = ConsentPreferences.getGdprApplies() == true

    /**
     * CCPA only where GDPR does not apply and the US Privacy value is not 0; with neither, the
     * answer is still gdpr.
     */
    val regulation: String
        get() = if (!gdprApplies && ConsentPreferences.getUsPrivacyConsent() != 0) "ccpa" else "gdpr"

    fun getRegulationName(): String = regulation

    fun getTaggedAudience(): Int = audience

    fun isConsentRequired(): Boolean = gdprApplies

    fun isOptOutRequired(): Boolean = regulation == "ccpa"

    /**
     * 0 while the user was not asked, 3 once the user answered.
     */
    fun getConsentFlowStatus(): Int = if (consent == 0) 0 else 3

    /**
     * Keeps an accept (1) or decline (2) and reports it as obtained (3); other codes pass through.
     */
    fun applyConsentFlowStatus(status: Int): Int {
        // Codes other than 1 and 2 leave the stored consent as it was.
        if (status == 1 || status == 2) {
            consent = status
            return 3
        }
        return status
    }

    // Consent of the user, null while not asked
    override fun getNullableBoolean(key: String): Boolean? = when (consent) {
        1 -> true
        2 -> false
        else -> null
    }

    // Child-directed treatment, null while unknown
    override fun getOptionalBoolean(key: String): Boolean? = if (audience == 1) true else null

    // CCPA "do not sell": the user's answer where CCPA applies, else the US Privacy string's opt-out
    // flag; null while unknown
    override fun getBoolean(key: String): Boolean? = if (consent != 0 && isOptOutRequired()) consent == 2
    else when (ConsentPreferences.getUsPrivacyConsent()) {
        // Reached when the user was not asked or CCPA does not apply; the stored value 1 reads as
        // opted out, 2 as not.
        1 -> true
        2 -> false
        else -> null
    }

    // GDPR consent string (IAB TCF)
    override fun getString(key: String): String = ConsentPreferences.getTcString() ?: ""

    // IAB US Privacy string
    override fun getRawString(key: String): String = ConsentPreferences.getUsPrivacyString() ?: "1---"

    /**
     * Enabled means only that GDPR applies; CCPA alone leaves it false.
     */
    override fun isEnabled(): Boolean = gdprApplies
}
