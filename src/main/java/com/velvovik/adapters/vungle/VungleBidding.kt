/*
 * Builds and sends a real-time bid request for a Vungle placement, then turns the stored bid
 * response into an ad object. attachBuilder runs precondition checks, and each failed check ends
 * the bid through failBid. When all checks pass, it writes the body with the BidRequestBuilder's
 * writer and posts it. The native flag and the format decide whether the body carries a native,
 * banner or video object.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.bidding.BidRequestBuilder
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.sdk.base.Threads
import com.vungle.warren.Vungle
import sa.AdTypeException

internal class VungleBidding(
    flags: Int,
    data: NetworkInfo,
    placementId: String,
    private val appId: String,
    private val publisherId: String,
    private val endPointId: String,
    private val vungleVersion: String
) : BiddingUnit(flags, data, placementId) {

    // Bit 8 of the flags requests a native ad
    private val isNative = (flags and 8) == 8

    override fun attachBuilder(request: BidRequestBuilder) {
        if (!Threads.isEnabled()) {
            failBid("Not connection", 2)
            return
        }

        if (!Vungle.isInitialized()) {
            failBid("Not initialized")
            return
        }

        val placements = Vungle.getValidPlacements()
        // An empty list of valid placements skips this check, so the id is rejected only when
        // Vungle lists placements and this one is not among them.
        if (placements.isNotEmpty() && !placements.contains(placementId)) {
            failBid("Invalid placement id", 6)
            return
        }

        val token = Vungle.getAvailableBidTokens(request.context, placementId, 0)
        // A token shorter than 10 characters fails the bid the same way a missing token does.
        if (token.isNullOrEmpty() || token.length < 10) {
            failBid("Bid token is empty", 2)
            return
        }

        val bodyWriter = request.createBidRequest(1)
        request.addImpression(placementId, "Vungle", vungleVersion, bodyWriter)
        // Both nested objects are closed here, so the ad-type key written next is a sibling of
        // ext.
        bodyWriter.key("ext").`object`()
            .key("vungle").`object`()
            .key("bid_token").value(token)
            .endObject()
            .endObject()

        // Ad type 8 is native, 1 is interstitial, others are video
        if (isNative || format == 8) {
            // The native flag takes precedence, so a native object is written even when the format
            // is 1.
            bodyWriter.key("native").`object`()
        } else if (format == 1) {
            bodyWriter.key("instl").value(1L)

            // This banner object is still open after the chain; the endObject below the branches
            // closes it.
            val banner = bodyWriter.key("banner").`object`()
            request.addScreenSizeInDp(banner)
            banner.key("pos").value(7L)
                .key("topframe").value(1L)
                .key("ext").`object`()
                .key("placementtype").value("interstitial")
                .key("playableonly").value(false)
                .key("allowscustomclosebutton").value(false)
                .endObject()
                .key("btype").array().value(4L).endArray()
                .key("battr").array().value(1L).value(2L).endArray()
        } else {
            val video = bodyWriter.key("video").`object`()
            request.addScreenSizeInDp(video)
            video.key("mimes").array().value("video/mp4").endArray()
                .key("protocols").array().value(2L).value(5L).endArray()
                .key("skip").value(1L)
                .key("skipmin").value(6L)
                .key("skipafter").value(5L)
                .key("minduration").value(0L)
                .key("maxduration").value(60L)
                .key("linearity").value(1L)
                .key("minbitrate").value(250L)
                .key("maxbitrate").value(9999L)
                .key("boxingallowed").value(1L)
                .key("playbackmethod").array()
                .value(1L)
                .value(2L)
                .value(3L)
                .value(4L)
                .endArray()
                .key("delivery").array().value(2L).endArray()
                .key("pos").value(7L)
        }
        // This closes the one object each branch leaves open, so any new branch must leave exactly
        // one object open here.
        bodyWriter.endObject()
        request.closeImp(bodyWriter)
        request.addApp(appId, publisherId, bodyWriter).endObject()
        request.addUser(bodyWriter).endObject()
        bodyWriter.endObject()

        // The vungle.rtb.url system property can replace the base URL. The endpoint id is appended
        // with no separator, so the base is expected to end with a slash, as the default does.
        val url = System.getProperty("vungle.rtb.url", "https://rtb.ads.vungle.com/bid/t/") + endPointId
        sendBidRequest(url, bodyWriter.toString())
    }

    override fun createAgent(): MediationAgent {
        // This must run only after a bid response has been stored; otherwise the !! throws a
        // NullPointerException.
        val response = bidResponse!!
        return when (format) {
            // Type 1 yields a native ad only when the native flag was set, otherwise a banner.
            1 -> if (isNative)
                VungleNativeAd(placementId, response)
            else VungleBannerAd(placementId, response)
            // Any format other than 1, 2 or 4 throws AdTypeException.
            2, 4 -> VungleInterstitialAd(placementId, response)
            else -> throw AdTypeException()
        }
    }
}
