package com.fyber.fairbid.ads.offerwall

/** The app hears here of the offer wall being shown, failing to show and closed. */
interface OfferWallListener {
    fun onShow(placementId: String?)

    /**
     * placementId may be null here too; error tells why it did not show.
     */
    fun onShowError(placementId: String?, error: OfferWallError)

    fun onClose(placementId: String?)
}
