/*
 * Shared helpers for IronSource agents. They map a banner's sizeId to an ISBannerSize, forward
 * impression revenue only when it belongs to the calling ad's instance, and turn IronSourceError
 * codes into base-class failure calls. bannerLayout is a top-level weak reference, so one value is
 * shared process-wide.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

var bannerLayout: WeakReference<IronSourceBannerLayout?>? = null

/**
 * sizeId 1 maps to LARGE and 2 to RECTANGLE. Any other value, 0 included, maps to BANNER.
 */
fun BannerMediationAd.toIronSourceBannerSize(): ISBannerSize {
    return when (sizeId) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }
}

internal fun MediationAgent.reportRevenue(impression: ImpressionData, info: AdInfo?) {
    // Only the impression of this instance is reported
    if (impression.instanceId != info?.instanceId) return
    // A null revenue is reported as 0.0 with precision 2. A precision string of "BID" gives 1, and
    // any other string gives 0.
    val revenue = impression.revenue
    if (revenue == null) {
        onAdRevenuePaid(0.0, 2)
    } else {
        val precision = if (impression.precision == "BID") 1
        else 0
        onAdRevenuePaid(revenue, precision)
    }
}

/**
 * A null error or a null code fails with "Null error". Listed codes map to fixed failure calls.
 * Any other code keeps its message plus the code, e.g. message "X" with code 999 gives "X Code:
 * 999".
 */
internal fun MediationAgent.reportError(error: IronSourceError?) {
    val code = error?.errorCode
    if (error == null || code == null) {
        onAdFailedToLoad("Null error", 0)
        return
    }
    when (code) {
        509, 1024, 1035, 606, 1058, 1158, 510 -> onAdFailedToLoad(3)
        520 -> onAdFailedToLoad(2)
        524, 526 -> onAdFailedToLoad(1004)
        604 -> onAdFailedToLoad("Frequency capped", 0, 10_000)
        1057 -> onAdFailedToLoad("Expired ads", 1001, 0)
        508, 600, 601, 602, 603, 607, 1010 ->
            onAdFailedToLoad("Not initialized", 0, 10_000)
        527, 501, 502, 505, 506, 615, 616, 1020, 1021, 1029, 1031 ->
            onAdFailedToLoad(error.errorMessage, 6)
        else -> onAdFailedToLoad("${error.errorMessage} Code: ${error.errorCode}", 0)
    }
}
