/*
 * Retries a banner request. If there is a foreground activity, the request goes straight to the
 * banner view. Otherwise a BannerActivityListener holding the banner and the request is registered
 * on the activity provider, and the request waits for that listener.
 */
package ad.mediation

import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest

class BannerAutoRetryFunction(private val receiver: BannerView) :
    Function2<ActivityProvider, MediationRequest, Unit> {

    override fun invoke(activityProvider: ActivityProvider, mediationRequest: MediationRequest) {
        val activity = activityProvider.getForegroundActivity()
        if (activity != null) {
            receiver.requestBanner(activity, mediationRequest)
        } else {
            Logger.warn("The foreground activity was null. Waiting for a new resumed activity to show the banner.")
            activityProvider.addActivityChangeListener(BannerActivityListener(receiver, mediationRequest))
        }
    }
}
