package ad.mediation

/**
 * A implmentation of [CustomParamsProvider] interface that
 * returns a map of custom params.
 */
internal class MapCustomParams(private val customParams: Map<String, String>) : CustomParamsProvider {
    /**
     * Returns the map given at construction.
     */
    override fun getCustomParams(): Map<String, String> = customParams
}
