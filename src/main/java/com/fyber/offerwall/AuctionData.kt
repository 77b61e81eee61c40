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

    /**
     * No price counts as 0.0.
     */
    fun pricingValue(): Double = price ?: 0.0

    /**
     * Without an X-IA-AdNetwork header, the demand source is the marketplace.
     */
    fun demandSource(): String = headers()?.get("X-IA-AdNetwork") ?: com.fyber.fairbid.mediation.Network.FYBERMARKETPLACE.marketingName

    fun advertiserDomain(): String? = headers()?.get("X-IA-Adomain")

    fun creativeId(): String? = headers()?.get("X-IA-Creative-ID")

    fun campaignId(): String? = headers()?.get("X-IA-Campaign-ID")

    /** Seconds the fill stays valid from its start time; null when it does not expire. */
    open fun expiresIn(): Number? = null

    open fun getStartTime(): Long = 0L

    /**
     * Seconds turned into milliseconds. With no expiry this is 0, so the expiration time equals
     * the start time. E.g. 300 s from a start of 1,000 ms expires at 301,000.
     */
    fun getDuration(): Long = (expiresIn()?.toLong() ?: 0L) * 1000

    fun getExpirationTime(): Long = getStartTime() + getDuration()

    /** Set once the fill's expiry timer has run out or been cancelled. */
    @Volatile
    var isExpirationCompleted = false
        /**
         * Only ever set to true, never back to false.
         */
        private set

    fun onExpirationCompleted() {
        isExpirationCompleted = true
    }

    class Timestamped(val timestamp: Long) : AuctionData()
}
