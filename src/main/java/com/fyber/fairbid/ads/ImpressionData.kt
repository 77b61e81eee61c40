/*
 * A read-only description of one ad impression: what it paid and in which currency, how exact that
 * price is, the network and SDK that served it, and campaign details; jsonString is null unless an
 * implementation overrides it.
 */
package com.fyber.fairbid.ads

/**
 * What one impression earned and where it came from.
 */
interface ImpressionData {
    val netPayout: Double
    val currency: String
    val priceAccuracy: PriceAccuracy
    val demandSource: String?
    val renderingSdk: String?
    val renderingSdkVersion: String?
    val networkInstanceId: String?
    val placementType: PlacementType
    val countryCode: String?
    val impressionId: String?
    val advertiserDomain: String?
    val creativeId: String?
    val campaignId: String?
    val impressionDepth: Int
    val variantId: String?
    val jsonString: String? get() = null

    enum class PriceAccuracy { UNDISCLOSED, PREDICTED, PROGRAMMATIC }
}
