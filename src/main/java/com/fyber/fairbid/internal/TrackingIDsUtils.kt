package com.fyber.fairbid.internal

/** The ids and times the SDK's events are tracked by: when this SDK session started. */
class TrackingIDsUtils {
    val sdkStartTime = System.currentTimeMillis()
}
