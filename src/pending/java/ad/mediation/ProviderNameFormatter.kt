package ad.mediation

import com.fyber.offerwall.PlacementRequest

/**
 * Prefixes a message with the placement's ad type and name.
 */
class ProviderNameFormatter(private val wrapper: PlacementRequest<*>) :
    (String) -> String {
    /**
     * Builds "adType - name - message" and reads the placement again on every call.
     */
    override fun invoke(message: String): String =
        wrapper.placement.adType.toString() + " - " +
                wrapper.placement.name + " - " +
                message

}
