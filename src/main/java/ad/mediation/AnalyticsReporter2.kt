/*
 * Declares the offer wall's reporting calls; a show's success, failure and close, and a virtual
 * currency request's outcome, each take the startTime of what they conclude, while reportShow and
 * reportVcsRequest take none.
 */
package ad.mediation

import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent

/** The offer wall's analytics: its start, privacy consent, shows, closes and virtual currency requests, each with its latency from startTime. */
interface AnalyticsReporter2 {
    fun reportSdkStart()

    fun reportPrivacyConsent(privacyConsent: OfferWallPrivacyConsent)

    fun reportVcsRequest(vcsRequestParams: VirtualCurrencyRequestOptions)

    fun reportShow(showOptions: ShowOptions, scope: String?)

    fun reportShowSuccess(startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String)

    /**
     * Carries the OfferWallError alongside the same options, scope and requestId that a success
     * reports.
     */
    fun reportShowFailure(startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String, error: OfferWallError)

    fun reportClose(startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String)

    fun reportVcsRequestSuccess(startTime: Long, response: VirtualCurrencySuccessfulResponse)

    fun reportVcsRequestFailure(startTime: Long, error: VirtualCurrencyErrorResponse)
}
