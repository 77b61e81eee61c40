package com.fyber.offerwall

import java.util.concurrent.TimeoutException

/** How an auction ended, as the test suite's event bus (event 18) is told. */
enum class AuctionFinishState { FILL, NO_FILL, ERROR, TIMEOUT }

/** Why an auction brought no result. */
sealed class AuctionException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class InvalidResponse(message: String) : AuctionException(message)
    class EmptyResponse(message: String) : AuctionException(message)
    class PmnParseFailure : AuctionException("The programmatic response could not be parsed")
    class PmnFailure(message: String) : AuctionException(message)
    /**
     * Takes its message and cause from the timeout.
     */
    class Timeout(cause: TimeoutException) : AuctionException(cause.message, cause)
    class RequestFailure(cause: Throwable) : AuctionException(cause.message, cause)

    companion object {
        /**
         * An AuctionException is kept as it is, so a Timeout is not wrapped again. Anything else
         * becomes RequestFailure.
         */
        fun fromThrowable(error: Throwable): AuctionException = error as? AuctionException ?: RequestFailure(error)
    }
}
