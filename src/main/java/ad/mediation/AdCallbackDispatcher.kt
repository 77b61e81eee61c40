package ad.mediation

/** Base of the offer wall's close callbacks. */
abstract class AdCallbackDispatcher : OfferWallCallback {
    /**
     * Does nothing on close; a subclass overrides it when a close matters.
     */
    override fun onClosed(networkName: String?, requestId: String) {}
}
