/*
 * Holds back a banner request until an activity is available, then unregisters itself and asks the
 * banner view to load with the stored mediation request.
 */
package ad.mediation

import android.app.Activity
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.request.MediationRequest

internal class BannerActivityListener(
    private val bannerView: BannerView,
    private val request: MediationRequest
) : ActivityProvider.ActivityChangeListener {

    override fun onActivityChanged(activityProvider: ActivityProvider, activity: Activity?) {
        // A null activity leaves the listener registered, so a later activity change can still
        // start the request.
        if (activity == null) {
            return
        }

        // Listen only until the first activity arrives
        (activityProvider as ContextReference).removeActivityChangeListener(this)
        bannerView.requestBanner(activity, request)
    }
}
