/*
 * Shows a loaded Pangle interstitial on the foreground activity. Availability depends on the base
 * class's ad being set. show attaches an interaction listener bound to this adapter, posts the SDK
 * show call to the UI executor, and returns the ad display without waiting. If no ad is loaded or
 * no activity is in the foreground, NOT_READY is sent on the display stream instead.
 */
package ad.mediation

import android.content.Context
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.CachedAd
import java.util.concurrent.ExecutorService

internal class PangleInterstitialAdapter(
    instanceId: String,
    context: Context,
    activityProvider: ActivityProvider,
    uiExecutorService: ExecutorService,
    metadataProvider: PangleInterceptor,
    private val pangleInterstitial: PangleInterstitial
) :
    AdapterBase<PAGInterstitialAd>(
        instanceId,
        context,
        activityProvider,
        uiExecutorService,
        metadataProvider,
        Constants.AdType.INTERSTITIAL
    ), CachedAd {

    override val logPrefix: String
        get() = "PangleInterstitialAdapter"

    override val isAvailable get() = ad != null

    override fun show(): AdDisplay {
        if (isAvailable) {
            val foregroundActivity = activityProvider.getForegroundActivity()
            if (foregroundActivity != null) {
                // ad is read again here rather than trusted from the check above, and if it is
                // null now, NOT_READY is still sent.
                ad?.let { sdkInterstitial ->
                    sdkInterstitial.setAdInteractionListener(
                        PangleInterstitialListener(
                            this
                        )
                    )
                    // The listener is attached before the show is posted, so it is in place for
                    // the SDK's callbacks from that show.
                    uiExecutor.execute { sdkInterstitial.show(foregroundActivity) }
                } ?: adDisplay.displayEventStream.sendEvent(
                    DisplayResult.NOT_READY
                )
            } else {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
