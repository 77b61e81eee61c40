package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Constants
import java.util.concurrent.ConcurrentHashMap

/**
 * Counts the user's impressions and clicks per ad type in the current session.
 */
class UserSessionTracker {
    val currentSession = UserSession(System.currentTimeMillis())

    class UserSession(val startTime: Long) {
        private val impressions = ConcurrentHashMap<Constants.AdType, Int>()
        private val clicks = ConcurrentHashMap<Constants.AdType, Int>()

        fun impressionsFor(adType: Constants.AdType): Int = impressions[adType] ?: 0

        fun clicksFor(adType: Constants.AdType): Int = clicks[adType] ?: 0

        fun trackImpression(adType: Constants.AdType) {
            impressions.merge(adType, 1, Int::plus)
        }

        fun trackClick(adType: Constants.AdType) {
            clicks.merge(adType, 1, Int::plus)
        }
    }
}
