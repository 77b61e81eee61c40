/*
 * Updates a placement details screen in response to banner callbacks, acting only when the
 * callback's placement ID matches the screen's placement. A request start shows the status
 * container and hides the no-fill container. An error returns the screen to its ready state. A
 * show schedules an auction summary update with the impression data and hides the spinner. It also
 * enables the destroy button and disables the show button.
 */
package ad.mediation

import android.view.View
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.R

class TestSuiteBannerListener(val host: PlacementDetailsFragment) : BannerListener {
    override fun onLoad(placementId: String) {
        Logger.debug("TS - onLoad: $placementId")
    }

    override fun onRequestStart(placementId: String) {
        // The ID arrives as a String while the placement stores an Int, so the match uses its
        // decimal string, for example 42 matches "42".
        if (host.placement.idString == placementId) {
            host.requestStatusViews.statusContainer.visibility = View.VISIBLE
            host.auctionNoFillContainer.visibility = View.GONE
        }
    }

    override fun onError(
        placementId: String,
        error: BannerError
    ) {
        if (host.placement.idString == placementId) {
            host.showReadyState()
        }
    }

    override fun onShow(
        placementId: String,
        impressionData: ImpressionData
    ) {
        Logger.debug("TS - onShow: $placementId")
        if (host.placement.idString == placementId) {
            com.fyber.offerwall.PlacementDetailsFragment.runOnMainDelayed(AuctionSummaryUpdater(host, impressionData))
            host.progressSpinnerPlacementShow.visibility = View.GONE
            host.bannerSpacePlaceHolderView.visibility = View.VISIBLE
            host.destroyPlacementButton.isEnabled = true
            host.destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
            host.showPlacementButton.isEnabled = false
            host.showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
            // The fragment's arguments must be set, or the non-null assertion throws. The MREC
            // overlay is shown only when the IS_MREC flag is true.
            if (host.arguments!!.getBoolean("IS_MREC")) {
                host.mrecOverlay.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(placementId: String) {
    }
}
