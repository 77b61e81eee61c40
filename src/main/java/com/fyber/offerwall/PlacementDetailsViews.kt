/*
 * Looks up the views of two parts of the placement screen once, at construction: the request
 * status rows with their labels, icons and two text colors, and the summary of the ad shown.
 */
package com.fyber.offerwall

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/** The placement screen's request status rows: waterfall, auction (programmatic) and non-traditional. */
class RequestStatusViews(view: View) {
    /**
     * Each lookup is assigned to a non-null type, so a layout missing any of these ids makes
     * construction throw a NullPointerException.
     */
    val statusContainer: View = view.findViewById(R.id.request_status_container)
    val auctionRow: View = view.findViewById(R.id.request_status_auction_row)
    val waterfallRow: View = view.findViewById(R.id.request_status_waterfall_row)
    val waterfallLabel: TextView = view.findViewById(R.id.request_status_waterfall_label)
    val waterfallIcon: ImageView = view.findViewById(R.id.request_status_waterfall_icon)
    val programmaticRow: View = view.findViewById(R.id.request_status_programmatic_row)
    val programmaticLabel: TextView = view.findViewById(R.id.request_status_programmatic_label)
    val programmaticIcon: ImageView = view.findViewById(R.id.request_status_programmatic_icon)
    val nonTraditionalRow: View = view.findViewById(R.id.request_status_non_traditional_row)
    val nonTraditionalLabel: TextView = view.findViewById(R.id.request_status_non_traditional_label)
    val nonTraditionalIcon: ImageView = view.findViewById(R.id.request_status_non_traditional_icon)
    /**
     * Both colors are resolved once with no theme (null), so a theme applied later does not change
     * them.
     */
    val activeColor: Int = view.resources.getColor(R.color.fb_ts_text, null)
    val inactiveColor: Int = view.resources.getColor(R.color.fb_ts_idle, null)
}

/** The placement screen's summary of the ad shown: winner network, instance and net payout. */
class AuctionSummaryViews(val view: View) {
    /**
     * As above, every summary id must be present under view, or construction throws.
     */
    val containerView: View = view.findViewById(R.id.auction_summary_container)
    val networkIcon: ImageView = view.findViewById(R.id.auction_summary_network_icon)
    val winnerText: TextView = view.findViewById(R.id.auction_summary_winner)
    val instanceIdText: TextView = view.findViewById(R.id.auction_summary_instance_id)
    val netPayoutText: TextView = view.findViewById(R.id.auction_summary_net_payout)
}
