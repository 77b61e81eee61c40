package ad.mediation

import com.fyber.offerwall.AdRequestInfo
import com.fyber.offerwall.BaseFullscreenAd

/**
 * When a placement request ends, tells the app whether the placement has an ad.
 */
class FutureCompletionListener(
    private val ad: BaseFullscreenAd,
    private val future: ListenableFuture<AdRequestInfo>,
    private val placementId: Int,
) : Runnable {
    override fun run() {
        // get() blocks, so this runs only after the future completes; a failed or cancelled
        // request counts as no fill.
        val result = runCatching { future.get() }.getOrNull()
        if (result?.hasFill == true) ad.postReward(placementId) else ad.reportFill(placementId)
    }
}
