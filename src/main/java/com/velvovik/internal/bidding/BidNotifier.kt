/*
 * Acts on the outcome of one bid and delivers notices to bidding units. onResponse turns an
 * AdResponse into JSON and passes it to onWinNotice. onWinNotice only does something for a winning
 * result that has a unit: it asks the BiddingHandler to load that unit's content. sendNotice hands
 * this result to a unit. If that throws, it registers the failure with the handler and falls back
 * to onWinNotice(null), so a winner is still loaded. sendLossNotices runs that delivery for every
 * other unit that has a cached ad.
 */
package com.velvovik.internal.bidding

import android.util.Log
import androidx.annotation.WorkerThread
import com.velvovik.internal.services.AdResponse
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.bidding.BidResult
import com.velvovik.mediation.bidding.BiddingUnit
import org.json.JSONObject

internal class BidNotifier(
    private val handler: BiddingHandler,
    private val unit: BiddingUnit?,
    index: Int,
    price: Double,
    network: String
) : BidResult(index, price, network) {

    override fun onResponse(response: AdResponse) {
        // The elvis binds before the put chain, so the error and code fields are only added to the
        // fallback object used when response.json is null.
        onWinNotice(response.json ?: JSONObject()
            .put("error", response.error.toString())
            .put("code", response.code))
    }

    override fun onWinNotice(json: JSONObject?) {
        // The JSON argument is never read; a losing result or one built without a unit returns
        // with no effect.
        if (!isWin() || unit == null) return
        val title = handler.getTitle()
        val network : String = unit.network
        if (CoreServices.isDebugMode()) {
            Log.println(Log.VERBOSE, "CAS.AI", "$title [$network] Response Win notice")
        }
        handler.loadWinnerContent(unit)
    }

    fun sendNotice(unit: BiddingUnit) {
        try {
            unit.deliverNotice(this)
        } catch (e: Throwable) {
            handler.registerUnit("Send notice failed: $e", unit)
            // Passing null keeps the win path going even though delivery threw.
            onWinNotice(null)
        }
    }

    @WorkerThread
    fun sendLossNotices(units: Array<BiddingUnit>) {
        val message = StringBuilder("Send Loss notice, clearing price ")
            .append(CoreServices.formatForPrice.format(price)).append(":")
        for (f in units) {
            // The result's own unit and units with no cached ad are skipped. For units A (this
            // result's unit), B (cached) and C (not cached), only B is notified and the log ends
            // with ": B".
            if (f == unit || !f.isAdCached()) continue
            message.append(" ").append(f.network)
            sendNotice(f)
        }
        val title = handler.getTitle()
        if (CoreServices.isDebugMode()) Log.println(Log.VERBOSE, "CAS.AI", "$title: $message")
    }
}
