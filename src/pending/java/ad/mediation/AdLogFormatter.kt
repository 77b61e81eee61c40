/*
 * Prefixes log messages with the network's ad type and name, each part separated by " - ".
 */
package ad.mediation

import com.fyber.offerwall.NetworkRequestContext

internal class AdLogFormatter(private val adapter: NetworkRequestContext) : (String) -> String {
    override fun invoke(message: String) = "${adapter.network.adType} - ${adapter.network.name} - $message"
}
