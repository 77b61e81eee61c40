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
    private val listener: AuctionSource
) : (TimeWindow) -> Unit {

    override fun invoke(show: TimeWindow) {
        val adType = ad.placement.adType
        val unitType = ad.adUnit.unitType
        val placementId = ad.placement.name

        // A missing extras object or impression depth is reported as 0.0 rather than skipped.
        val impressionDepth = show.extras?.impressionDepth ?: 0.0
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
            impressionDepth,
            0.0,
            0.0,
            DefaultValues.DEFAULT,
            0
        )
        // The result of the report reaches listener through a ResultListener wrapper.
        ad.analyticsReporter.reportNetworkModel(
            model,
            ad.adUnit,
            ad.mediationRequest,
            AdUnitResult.Listeners.ResultListener(listener)
        )
    }
}
