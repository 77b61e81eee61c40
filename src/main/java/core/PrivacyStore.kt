package core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The privacy choices the app gave the SDK (UserInfo's setters), as the auction sends them.
 */
class PrivacyStore(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES, Context.MODE_PRIVATE)
    /**
     * IAB keys are read from the default preferences, not from the SDK's own file.
     */
    val iabPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * contains tells an unset choice from false, so a choice never given reads as null.
     */
    val gdprConsent: Boolean? get() = if (preferences.contains(GDPR_CONSENT)) preferences.getBoolean(GDPR_CONSENT, false) else null
    val lgpdConsent: Boolean? get() = if (preferences.contains(LGPD_CONSENT)) preferences.getBoolean(LGPD_CONSENT, false) else null

    companion object {
        const val PRIVACY_PREFERENCES = com.fyber.fairbid.user.UserInfo.PRIVACY_PREFERENCES
        const val GDPR_CONSENT = com.fyber.fairbid.user.UserInfo.GDPR_CONSENT
        const val LGPD_CONSENT = "lgpd_consent"

        /** 1 for consent, 0 for refusal, -1 when none was given. */
        fun toConsentValue(consent: Boolean?): Int = when (consent) {
            true -> 1
            false -> 0
            // A choice never given becomes -1, apart from a refusal's 0.
            null -> -1
        }
    }
}
