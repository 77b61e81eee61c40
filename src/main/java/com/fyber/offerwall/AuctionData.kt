package com.fyber.offerwall

/**
 * What an auction said about a fill; a plain timestamp where no auction ran.
 */
abstract class AuctionData {
    open val price: Double? get() = null

    class Timestamped(val timestamp: Long) : AuctionData()
}
