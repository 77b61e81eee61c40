/*
 * Serves a fixed map as a DataSource, and reads privacy flags from a PrivacyStore into
 * PrivacyData.
 */
package com.fyber.offerwall

import ad.mediation.DataSource
import ad.mediation.PrivacyData
import ad.mediation.PrivacyStore

abstract class MapDataSource(
    val dataMap: Map<String, *>
) : DataSource {
    override fun getData() = dataMap

    class PrivacyFlagsReader(val privacyStore: PrivacyStore) {
        /**
         * The two middle flags only test whether each key exists in its preferences store, not
         * what it holds.
         */
        fun buildPrivacyData() = PrivacyData(
            privacyStore.getGdprConsent(),
            privacyStore.privacyPreferences.contains("gdpr_consent_string"),
            privacyStore.defaultPreferences.contains("IABUSPrivacy_String"),
            privacyStore.getUsPrivacyOptOut()
        )
    }
}
