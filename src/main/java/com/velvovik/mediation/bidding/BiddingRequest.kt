package com.velvovik.mediation.bidding

/**
 * A bid asked of another mediation.
 */
class BiddingRequest(val builder: BidRequestBuilder, val requestId: String)
