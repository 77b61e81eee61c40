/*
 * Base for network adapters that supply their own price for each ad type and instance. Subclasses
 * return a predicted eCPM and a pricing value, and either may be null.
 */
package mediation

import android.content.Context
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

/** A non-traditional network's adapter: it prices its fills itself. */
abstract class MarketingNetworkAdapter(context: Context, activityProvider: ActivityProvider) : NetworkAdapter(context, activityProvider) {
    abstract fun getPredictedEcpm(adType: Constants.AdType, instanceId: String): Double?

    abstract fun getPricingValue(adType: Constants.AdType, instanceId: String): Double?
}
