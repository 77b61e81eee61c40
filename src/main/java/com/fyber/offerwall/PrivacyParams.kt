/*
 * Builds the privacy part of an event as a JSON object from stored preferences; putOpt leaves out
 * every null value, so missing choices are omitted rather than sent as null.
 */
package com.fyber.offerwall

import android.content.Context
import android.preference.PreferenceManager
import com.fyber.fairbid.user.UserInfo
import org.json.JSONObject

/** The user's privacy choices as the events carry them. */
class PrivacyParams {
    class Factory(private val context: Context) {
        fun buildPrivacyData(): JSONObject {
            val privacy = context.getSharedPreferences(UserInfo.PRIVACY_PREFERENCES, Context.MODE_PRIVATE)
            // GDPR consent is read only if its key exists, since getBoolean's default of false
            // would otherwise look like a refusal.
            return JSONObject()
                .putOpt("gdpr_consent", if (privacy.contains(UserInfo.GDPR_CONSENT)) privacy.getBoolean(UserInfo.GDPR_CONSENT, false) else null)
                .putOpt("gdpr_consent_string", privacy.getString(UserInfo.GDPR_CONSENT_STRING, null))
                .putOpt("us_privacy", PreferenceManager.getDefaultSharedPreferences(context).getString(UserInfo.IAB_US_PRIVACY_STRING, null))
        }
    }
}
