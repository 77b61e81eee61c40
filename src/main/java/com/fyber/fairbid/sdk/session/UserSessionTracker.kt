package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Constants
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the user's impressions, clicks and completions per ad type in the current session, and
 * the auctions it ran.
 */
class UserSessionTracker {
    /**
     * Starts when the tracker is built; this tracker never starts another session.
     */
    val currentSession = UserSession(System.currentTimeMillis())

    /** The sessions the auction tells the exchange of: this process keeps its current one. */
    val allSessions: List<UserSession> get() = listOf(currentSession)

    /**
     * Counts across the tracker's whole life, not per session.
     */
    val auctions = AtomicInteger()

    fun trackAuction() {
        auctions.incrementAndGet()
    }

    /**
     * Times are epoch milliseconds. duration and getAge cut down to whole seconds, e.g. 2,999 ms
     * gives 2.
     */
    class UserSession(val startTime: Long) {
        private val impressions = ConcurrentHashMap<Constants.AdType, Int>()
        private val clicks = ConcurrentHashMap<Constants.AdType, Int>()
        private val completionCount = AtomicInteger()

        /** Seconds the session has lasted. */
        val duration: Long get() = (System.currentTimeMillis() - startTime) / 1000

        val completions: Int get() = completionCount.get()

        /** Seconds from the session's start to the given time. */
        fun getAge(timestampMillis: Long): Long = (timestampMillis - startTime) / 1000

        /**
         * 0 for an ad type that was never tracked.
         */
        fun impressionsFor(adType: Constants.AdType): Int = impressions[adType] ?: 0

        fun clicksFor(adType: Constants.AdType): Int = clicks[adType] ?: 0

        fun trackImpression(adType: Constants.AdType) {
            // merge adds 1 atomically per key, so concurrent calls are not lost; the first call
            // stores 1.
            impressions.merge(adType, 1, Int::plus)
        }

        fun trackClick(adType: Constants.AdType) {
            clicks.merge(adType, 1, Int::plus)
        }

        fun trackCompletion() {
            completionCount.incrementAndGet()
        }
    }
}
