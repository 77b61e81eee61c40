/*
 * Declares the steps that write an OpenRTB bid request into a JSONStringer. createBidRequest
 * starts the request for an auction type. Each add step takes a stringer and returns one, so the
 * steps can be chained.
 */
package com.velvovik.mediation.bidding

import android.content.Context
import ads.core.AdSize2
import org.json.JSONStringer

/**
 * Writes the parts of an OpenRTB bid request.
 */
interface BidRequestBuilder {
    val context: Context

    fun createBidRequest(auctionType: Int): JSONStringer

    fun addScreenSize(source: JSONStringer): JSONStringer

    fun addScreenSizeInDp(source: JSONStringer): JSONStringer

    /**
     * adSize is nullable, so implementations must handle a request with no banner size.
     */
    fun addBannerSize(adSize: AdSize2?, content: JSONStringer): JSONStringer

    fun addApp(id: String, publisherId: String, source: JSONStringer): JSONStringer

    fun addImpression(placementId: String, displayManager: String?, displayManagerVersion: String?, source: JSONStringer): JSONStringer

    fun closeImp(source: JSONStringer): JSONStringer

    fun addUser(source: JSONStringer, vararg extensionsObject: Pair<String, Any>): JSONStringer

    fun hasUserData(): Boolean
}
