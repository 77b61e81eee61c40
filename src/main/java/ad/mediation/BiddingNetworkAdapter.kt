/*
 * A NetworkAdapter base that adds two abstract queries per ad type and placement: a bid price and
 * a price floor, both nullable Doubles.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

abstract class BiddingNetworkAdapter
(context: Context, activityProvider: ActivityProvider) :
    NetworkAdapter(context, activityProvider) {

    abstract fun getBidPrice(adType: Constants.AdType, placementId: String?): Double?

    abstract fun getPriceFloor(adType: Constants.AdType, placementId: String?): Double?
}
