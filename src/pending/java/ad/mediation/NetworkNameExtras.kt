package ad.mediation

class NetworkNameExtras(private val networkName: String) : ExtrasProvider {
        /**
         * Returns a single-entry map keyed "network_name".
         */
        override fun buildExtras(): Map<String, Any?> = mapOf("network_name" to networkName)
}
