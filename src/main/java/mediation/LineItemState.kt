package mediation

import com.fyber.offerwall.InstanceType
import com.fyber.offerwall.LineItemStatus

/**
 * One instance of an ad unit's waterfall in the test suite, with its request status.
 */
data class LineItemState(
    val instanceId: String,
    val networkName: String,
    val logo: Int,
    val price: Double,
    val minPrice: Double,
    val maxPrice: Double,
    val status: LineItemStatus,
    val type: InstanceType
)
