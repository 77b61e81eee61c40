package ad.mediation

/** Hears that the offer wall of a placement was closed. */
interface OfferWallCallback {
    /**
     * networkName may be null. requestId names the show that was closed.
     */
    fun onClosed(networkName: String?, requestId: String)
}
