package com.velvovik.mediation.bidding

import com.velvovik.internal.services.AdResponse
import org.json.JSONObject

/**
 * The outcome of an auction sent to a unit: 0 win, 102 lost to another bid, 103 lost to the
 * waterfall; price is the clearing price.
 */
open class BidResult(val index: Int, val price: Double, val network: String) {

    /**
     * Only index 0 is a win; 102 and 103 are both losses.
     */
    fun isWin(): Boolean = index == 0

    open fun onResponse(response: AdResponse) {}

    open fun onWinNotice(json: JSONObject?) {}
}
