package com.fyber.fairbid.http.requests

import marketplace.MarketplaceBridge

/** The user agent the exchange's requests carry: the marketplace SDK's. */
class DefaultUserAgentProvider(private val provider: MarketplaceBridge) {
    /**
     * Read from the bridge on every access; it is not kept.
     */
    val userAgent: String get() = provider.userAgent
}
