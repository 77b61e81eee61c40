package core

import org.json.JSONObject

/** The exchange's winning bid as the marketplace loads it: the reply's body and headers, and its price. */
class MarketplaceAuctionResponse(val body: JSONObject, val headers: Map<String, String>, val price: Double)
