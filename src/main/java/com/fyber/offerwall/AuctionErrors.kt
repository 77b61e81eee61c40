package com.fyber.offerwall

/** Why an auction's winner could not be loaded. */
object AuctionErrors {
    class WaterfallMissingException : Exception("The waterfall doesn't contain this network as a programmatic one")
    class ProgrammaticAdapterMissingException(networkName: String?) : Exception("No programmatic adapter for $networkName")
    class MarketplaceAdapterMissingException : Exception("The Marketplace adapter could not be found")
}

/** A winner's load status, posted to the test suite's event bus (event 19). */
class LoadStatusEvent(val status: LoadStatus, val networkName: String, val instanceId: String?) {
    enum class LoadStatus { LOADING, LOAD_SUCCESS, LOAD_FAILURE, LOAD_TIMEOUT, UNKNOWN_ERROR }
}
