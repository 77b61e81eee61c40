/*
 * When invoked, passes the foreground activity and the mediation request to receiver.c.a. If no
 * activity is in the foreground, it logs a warning and hands a BannerRetryShowCallback for the
 * same banner and request to activityProvider.b, so the show can be attempted again once an
 * activity resumes.
 */
package ad.mediation

import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest

internal class BannerAutoRetryInvoker(private val receiver: BannerView) :
    (ActivityProvider, MediationRequest) -> Unit {

    override fun invoke(activityProvider: ActivityProvider, request: MediationRequest) {
        val foregroundActivity = activityProvider.foregroundActivity
        if (foregroundActivity != null) {
            receiver.c.a(
                foregroundActivity,
                request
            )
        } else {
            Logger.warn("The foreground activity was null. Waiting for a new resumed activity to show the banner.")
            activityProvider.b(
                BannerRetryShowCallback(receiver, request)
            )
        }
    }
}
