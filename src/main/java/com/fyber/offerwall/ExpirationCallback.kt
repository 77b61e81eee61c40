package com.fyber.offerwall

/**
 * Drops an auction's timer from the registry once it has expired or been cancelled.
 */
internal class ExpirationCallback(
    private val registry: ExpirationTimerRegistry,
    private val auctionData: AuctionData
) : ExpirableObjectWrapper.ExpirationListener {
    /**
     * Expiry and cancellation both end the timer, so both drop the same entry.
     */
    override fun onExpired() = registry.remove(auctionData)

    override fun onCanceled() = registry.remove(auctionData)
}
