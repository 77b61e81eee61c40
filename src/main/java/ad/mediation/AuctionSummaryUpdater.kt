/*
 * Fills the auction summary panel of a placement details screen from one impression's data. It
 * works out which network won, picks that network's adapter for the icon, and writes the winner,
 * instance id and net payout texts. Because it is a no-argument function, it can be handed around
 * and run later as a callback.
 */
package ad.mediation

import android.view.View
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.adapter.marketplace.MarketplaceAdapter
import com.fyber.offerwall.PlacementDetailsFragment
import com.fyber.offerwall.PlacementManager2

class AuctionSummaryUpdater(
    val auctionScreen: PlacementDetailsFragment,
    val impressionData: ImpressionData
) : () -> Unit {
    override fun invoke() {
        val summary = auctionScreen.auctionSummary
        summary.containerView.visibility = View.VISIBLE
        val instanceId = impressionData.networkInstanceId
        val networkReportingName = impressionData.demandSource
        // Reporting names that start with "mock" keep the text after the first space, so "mock
        // AppLovin" gives "AppLovin", and a name with no space is kept whole. Any other name maps
        // to the canonical name of the first Network whose marketing name is its prefix. The
        // result is null when nothing matches or the name is null.
        val networkCanonicalName =
            if (networkReportingName == null || !networkReportingName.startsWith("mock")) {
                Network.values()
                    .firstOrNull { network ->
                        networkReportingName != null &&
                                networkReportingName.startsWith(network.marketingName)
                    }
                    ?.canonicalName
            } else {
                networkReportingName.substringAfter(" ", networkReportingName)
            }
        val netPayout = impressionData.netPayout
        val advertiserDomain = impressionData.advertiserDomain
        val popupVisibility = View.GONE
        val placementManager = PlacementManager2.getInstance()
        // Adapters are matched by canonical name among those the placement manager holds, and a
        // null name skips the lookup.
        var adapter: NetworkAdapter? = if (networkCanonicalName != null) {
            placementManager.networkAdapters.firstOrNull { it.canonicalName == networkCanonicalName }
        } else {
            null
        }
        // fall back to the marketplace adapter when no adapter matches the demand source
        if (adapter == null) {
            val marketplaceCanonicalName = Network.FYBERMARKETPLACE.canonicalName
            val fallbackManager = PlacementManager2.getInstance()
            adapter = (if (marketplaceCanonicalName != null) {
                fallbackManager.networkAdapters.firstOrNull { it.canonicalName == marketplaceCanonicalName }
            } else {
                null
            }) as MarketplaceAdapter
        }
        summary.networkIcon.setImageResource(adapter.iconResource)
        summary.winnerText.text =
            summary.view.context.getString(R.string.winner_ad, networkReportingName)
        // This comparison is case-sensitive. When the marketplace rendered the ad, the winner line
        // names the marketplace with the reporting name in parentheses and the instance id is
        // hidden. Otherwise the instance id line is shown with the impression's instance id.
        if (impressionData.renderingSdk.equals(
                Network.FYBERMARKETPLACE.marketingName,
                false
            )
        ) {
            val winnerAdText: String = (summary.view.context.getString(
                R.string.winner_ad,
                Network.FYBERMARKETPLACE.marketingName + " (" + networkReportingName + ")"
            ))
            summary.winnerText.text = winnerAdText
            summary.instanceIdText.visibility = popupVisibility
        } else {
            summary.instanceIdText.visibility = View.VISIBLE
            summary.instanceIdText.text =
                summary.view.context.getString(R.string.instance_id, instanceId)
        }
        summary.netPayoutText.text = summary.view.context.getString(
            R.string.net_payout,
            netPayout.toString()
        )
        // The no-fill container is hidden whenever a summary is filled in.
        auctionScreen.auctionNoFillContainer.visibility = popupVisibility
    }
}
