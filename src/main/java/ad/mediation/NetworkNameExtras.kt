/*
 * Supplies the network name as a single network_name parameter entry.
 */
package ad.mediation

class NetworkNameExtras(private val networkName: String) : ParamsSource {
        override fun toMap(): Map<String, Any?> = mapOf("network_name" to networkName)
}
