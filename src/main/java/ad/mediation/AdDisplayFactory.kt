/*
 * Builds an AdDisplay from a new builder with no options set.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay

object AdDisplayFactory {
    @JvmStatic
    fun createDisplay(clickUrl: String): AdDisplay {
        return AdDisplay.newBuilder().build()
    }
}
