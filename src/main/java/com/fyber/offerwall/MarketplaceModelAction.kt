package com.fyber.offerwall

import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.display.NetworkModel
import ad.mediation.TimeWindow

/**
 * Invoked with an auction time window. It reports a Fyber Marketplace network model for this
 * placement to analytics.
 */
internal class MarketplaceModelAction(
    private val ad: PlacementRequest,
    private val reason: AuctionSource
) : (TimeWindow) -> Unit {

    override fun invoke(show: TimeWindow) {
        val adType = ad.placement.adType
        val unitType = ad.adUnit.id
        val placementId = ad.placement.name

        // A missing extras object or price is reported as 0.0 rather than skipped.
        val price = show.extras?.price ?: 0.0
        val model = NetworkModel(
            Network.FYBERMARKETPLACE.canonicalName,
            -1,
            adType,
            3,
            unitType,
            placementId,
            emptyList(),
            emptyMap(),
            0.0,
            price,
            0.0,
            0.0,
            DefaultValues.DEFAULT,
            0
        )
        // Reported as the exchange fallback standing in for the winner, with its reason.
        ad.analyticsReporter.reportAuctionFallback(
            model,
            ad.adUnit,
            ad.mediationRequest,
            ResultSource.Auction(reason)
        )
    }
}
