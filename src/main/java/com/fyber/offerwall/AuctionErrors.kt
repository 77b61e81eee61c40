package com.fyber.offerwall

/** Why a placement's auction gave no winner; the reason is the one its fallback reports. */
sealed class AuctionErrors(message: String?, val reason: AuctionSource, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Each case fixes the reason its fallback reports: PMN for programmatic problems, EXCHANGE for
     * marketplace ones, AUCTION otherwise.
     */
    class WaterfallMissingException : AuctionErrors("The waterfall doesn't contain this network as a programmatic one", AuctionSource.PMN)
    class ProgrammaticAdapterMissingException(networkName: String?) : AuctionErrors("No programmatic adapter for $networkName", AuctionSource.PMN)
    class MarketplaceAdapterMissingException : AuctionErrors("The Marketplace adapter could not be found", AuctionSource.EXCHANGE)
    /** The auction chose the waterfall's winner, and the waterfall has none. */
    class MissingTmnFill : AuctionErrors("No waterfall fill", AuctionSource.AUCTION)
    class MarketplaceDisabled : AuctionErrors("The marketplace is disabled", AuctionSource.AUCTION)
    class NoFill : AuctionErrors("No fill", AuctionSource.AUCTION)
    /**
     * The message comes from the cause and may be null.
     */
    class Unknown(cause: Throwable) : AuctionErrors(cause.message, AuctionSource.AUCTION, cause)
    /** The exchange's winner did not load. */
    class Failure(message: String) : AuctionErrors(message, AuctionSource.EXCHANGE)
    /** A programmatic network's winner did not load. */
    class Error(message: String) : AuctionErrors(message, AuctionSource.PMN)

    companion object {
        /**
         * An AuctionErrors is kept as it is. Any other throwable, or null, is wrapped as Unknown,
         * whose reason is AUCTION.
         */
        fun from(throwable: Throwable?): AuctionErrors = throwable as? AuctionErrors ?: Unknown(throwable ?: Exception("Unknown error"))
    }
}

/** A winner's load status, posted to the test suite's event bus (event 19). */
class LoadStatusEvent(val status: LoadStatus, val networkName: String, val instanceId: String?) {
    enum class LoadStatus { LOADING, LOAD_SUCCESS, LOAD_FAILURE, LOAD_TIMEOUT, UNKNOWN_ERROR }
}
