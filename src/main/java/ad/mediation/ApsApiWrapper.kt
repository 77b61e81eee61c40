package ad.mediation

import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize

/** Asks the APS SDK for a slot's bid. */
class ApsApiWrapper {
    fun loadBid(size: DTBAdSize, callback: DTBAdCallback) {
        // One request per call, for this size only; the callback gets the bid or the error.
        DTBAdRequest().apply { setSizes(size) }.loadAd(callback)
    }
}
