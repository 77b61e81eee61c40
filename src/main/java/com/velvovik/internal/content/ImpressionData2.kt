/*
 * Impression data handed to listeners and analytics, built from an agent's info; revenue is scaled
 * by the analytics revenue multiplier and rounded to six decimals.
 */
package com.velvovik.internal.content

import ads.core.AdInfo2
import ads.core.AdType
import com.velvovik.internal.services.CoreServices
import kotlin.math.round

internal class ImpressionData2(
    override val adType: AdType,
    network: String,
    override val identifier: String,
    override val creativeIdentifier: String?,
    override val priceAccuracy: Int,
    rawRevenue: Double) : AdInfo2 {

    /**
     * For example, raw 0.0012345678 with multiplier 1.0 gives round(1234.5678) = 1235, so revenue
     * is 0.001235 and cpm is 1.235; accuracy 2 forces 0.0.
     */
    val revenue: Double = if (priceAccuracy == 2) 0.0
    else round(rawRevenue * CoreServices.analytics.getRevenueMultiplier() * 1_000000.0) / 1_000000.0

    /**
     * An AdMob result whose identifier contains a slash is reported under a different network
     * label.
     */
    override val network: String = if (network == "AdMob" && identifier.contains('/')) {
        "CASExchange"
    } else network

    constructor(content: AdInfo2) : this(content, content.cpm / 1_000.0,
        content.priceAccuracy)

    constructor(content: AdInfo2, revenue: Double, accuracy: Int) : this(
        content.adType, content.network, content.identifier, content.creativeIdentifier,
        accuracy, revenue)

    override fun isAdCached(): Boolean = true

    override val cpm: Double
        get() = revenue * 1_000.0

    /**
     * These two getters read CoreServices on each access, so their values can change after
     * construction; lifetime revenue is kept in micros and divided by one million here.
     */
    override val impressionDepth: Int
        get() = CoreServices.getImpressionDepth()

    override val lifetimeRevenue: Double
        get() = CoreServices.getLifetimeRevenueMicros() / 1_000000.0

}
