/*
 * Holds a parsed exchange reply as auction data: the base class answers price, headers, tracking
 * URLs and expiry from its constructor values, and the subclasses add what each kind of reply
 * carries.
 */
package com.fyber.offerwall

import core.TrackingUrls
import org.json.JSONObject

/**
 * What the exchange said about its fill (the reply's X-IA-Ad-Type picks the kind): its tracking
 * URLs, price, headers and, for an ad, the markup. It expires X-IA-SESSION-TIMEOUT seconds after
 * it was received.
 */
sealed class AuctionResponse(
    private val trackingUrls: TrackingUrls,
    override val price: Double,
    val type: Type,
    private val responseHeaders: Map<String, String>,
    private val sessionTimeout: Long?,
    private val receivedTime: Long,
    val markup: String = "",
    private val hasAd: Boolean = false
) : AuctionData() {
    /** In this order: the ordinals tell the response error reports apart. */
    enum class Type { PMN, TMN, DTX, UNKNOWN }

    class Validation(val message: String) {
        fun isValid() = message.isEmpty()
    }

    /**
     * Recomputed on each read: UNKNOWN fails first, TMN passes without markup, and any other type
     * needs hasAd set and non-empty markup, so a Dtx built with hasAd false fails even when markup
     * is present.
     */
    val validation: Validation
        get() = Validation(
            when {
                type == Type.UNKNOWN -> "Unknown ad type"
                type != Type.TMN && (!hasAd || markup.isEmpty()) -> "The response has no ad markup"
                else -> ""
            }
        )

    override fun headers() = responseHeaders

    override fun getTrackingUrls() = trackingUrls

    /**
     * Seconds; getDuration turns it into milliseconds from receivedTime, e.g. 30 gives an
     * expiration time 30000 ms after receipt, and null means no expiry.
     */
    override fun expiresIn(): Number? = sessionTimeout

    override fun getStartTime() = receivedTime

    /**
     * Passes no markup or hasAd, so validation accepts it only when its type is TMN.
     */
    class Tmn(
        trackingUrls: TrackingUrls, price: Double, type: Type, headers: Map<String, String>, sessionTimeout: Long?, receivedTime: Long
    ) : AuctionResponse(trackingUrls, price, type, headers, sessionTimeout, receivedTime)

    class Dtx(
        trackingUrls: TrackingUrls, val advertiserDomain: String?, val creativeId: String?, val campaignId: String?,
        val adNetwork: String?, price: Double, hasAd: Boolean, val auctionData: JSONObject?, type: Type, markup: String,
        headers: Map<String, String>, sessionTimeout: Long?, receivedTime: Long
    ) : AuctionResponse(trackingUrls, price, type, headers, sessionTimeout, receivedTime, markup, hasAd)

    class Pmn(
        trackingUrls: TrackingUrls, val pmnData: JSONObject, price: Double, hasAd: Boolean, val auctionData: JSONObject?, type: Type,
        markup: String, headers: Map<String, String>, sessionTimeout: Long?, receivedTime: Long
    ) : AuctionResponse(trackingUrls, price, type, headers, sessionTimeout, receivedTime, markup, hasAd)

    /**
     * Fails validation by its type, with price 0, no tracking URLs and no expiry.
     */
    class Unknown(receivedTime: Long) :
        AuctionResponse(TrackingUrls.NO_TRACKING, 0.0, Type.UNKNOWN, emptyMap(), null, receivedTime)
}
