package ad.mediation

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import common.EmptyResult
import java.util.concurrent.ExecutorService

/**
 * An adapter for Pangle Rewarded ads. It inherits generic behaviour from [AdapterBase].
 *
 * @param instanceId The instance id.
 * @param context The application context.
 * @param activityProvider Provides the foreground activity the ad is shown on.
 * @param uiExecutorService A handle to a ui executor.
 * @param metadataProvider Pangle's metadata interceptor.
 * @param pangleRewarded Pangle rewarded settings.
 */
class PangleRewardedAdapter(
        instanceId: String,
        context: Context,
        activityProvider: ActivityProvider,
        uiExecutorService: ExecutorService,
        metadataProvider: PangleInterceptor,
        val pangleRewarded: PangleRewardedSettings
) : AdapterBase<PAGRewardedAd>(
        instanceId,
        context,
        activityProvider,
        uiExecutorService,
        metadataProvider,
        Constants.AdType.REWARDED
), CachedAd
{

    /**
     * Name used in log messages.
     */
    @JvmField
    val adapterName: String = "PangleRewardedAdapter"
    override val logPrefix: String get() = adapterName

    // Marks the current display as rewarded; called when the reward callback fires.
    fun notifyRewardGranted() {
        adDisplay.rewardListener.set(true)
    }

    // Available only once a load has stored an ad; null means no successful load yet.
    override val isAvailable: Boolean
        get() = ad != null

    override fun show(): AdDisplay {
        Logger.debug("$adapterName - show() called")
        if (isAvailable) {
            // Showing needs a foreground activity; without one the display reports NOT_READY
            // instead of failing later.
            val activity = activityProvider.foregroundActivity
            if (activity == null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } else {
                // Reading the ad once into a local keeps the shown ad and its listener consistent
                // even if the field changes afterwards.
                val ready = ad?.let { readyCachedAd ->
                    readyCachedAd.setAdInteractionListener(PangleRewardedListener(this))
                    // The network's show call is posted to the UI executor, so show() returns
                    // before the ad appears.
                    uiExecutor.execute { showAd(readyCachedAd, activity) }
                    EmptyResult
                }
                // Covers the ad becoming null between the availability check and this read.
                if (ready == null) {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
                }
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        // The same display handle is returned on every path; outcomes arrive through its event
        // stream.
        return adDisplay
    }

    companion object {

        private fun showAd(ready: PAGRewardedAd, activity: Activity) {
            ready.show(activity)
        }
    }
}
