package com.fyber.fairbid.internal

import ad.mediation.StringSupplier
import java.util.UUID

/** The ids and times the SDK's events are tracked by: when this SDK session started, its id, and the install's id. */
class TrackingIDsUtils : StringSupplier {
    /**
     * Fixed when the instance is made, so each instance has its own start time and session id.
     */
    val sdkStartTime = System.currentTimeMillis()

    val sessionId: String = UUID.randomUUID().toString()

    /** Kept in the SDK's preferences from the first start on. */
    val installId: String by lazy {
        // Read on first access, which needs the application context by then.
        val preferences = ServiceLocator.contextReference.applicationContext.getSharedPreferences("fairbid_install", android.content.Context.MODE_PRIVATE)
        // apply writes in the background, and the new id is returned at once; later starts read
        // the stored one.
        preferences.getString("install_id", null) ?: UUID.randomUUID().toString().also { preferences.edit().putString("install_id", it).apply() }
    }

    /**
     * The name supplied is the install id.
     */
    override fun getName(): String = installId
}
