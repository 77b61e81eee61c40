/*
 * Prefixes a log message with the placement's ad type and name, giving "adType - name - message",
 * by acting as a String-to-String function.
 */
package ad.mediation

import com.fyber.offerwall.PlacementRequest

/**
 * Formats a given [message] to add some context.
 */

internal class AdTypeLogFormatter(
    private val adPlacement: PlacementRequest
) : (String) -> String {
    override fun invoke(message: String): String = buildString {
        append(adPlacement.placement.adType)
        append(" - ")
        append(adPlacement.placement.name)
        append(" - ")
        append(message)
    }
}
