package com.fyber.offerwall

import core.TrackingUrls

/**
 * What an auction said about a fill; a plain timestamp where no auction ran.
 */
abstract class AuctionData {
    open val price: Double? get() = null

    /** The exchange's reply headers (ad network, advertiser domain, campaign, creative, session). */
    open fun headers(): Map<String, String>? = null

    open fun getTrackingUrls(): TrackingUrls = TrackingUrls.NO_TRACKING

    /** Seconds the fill stays valid from its start time; null when it does not expire. */
    open fun expiresIn(): Number? = null

    open fun getStartTime(): Long = 0L

    fun getDuration(): Long = (expiresIn()?.toLong() ?: 0L) * 1000

    fun getExpirationTime(): Long = getStartTime() + getDuration()

    /** Set once the fill's expiry timer has run out or been cancelled. */
    @Volatile
    var isExpirationCompleted = false
        private set

    fun onExpirationCompleted() {
        isExpirationCompleted = true
    }

    class Timestamped(val timestamp: Long) : AuctionData()
}
