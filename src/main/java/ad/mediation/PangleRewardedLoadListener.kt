package ad.mediation

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * A listener for load events in [PangleRewardedAdapter].
 *
 * @param adapter The adapter that processes these events.
 */
class PangleRewardedLoadListener(private val adapter: PangleRewardedAdapter) : PAGRewardedAdLoadListener {
    override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
        // The ad must be stored before the fetch result is set, so listeners woken by the result
        // see an available ad.
        adapter.ad = rewardedAd
        adapter.fetchResult.set(DisplayableFetchResult(adapter))
    }
    override fun onError(errorCode: Int, message: String) {
        // Load errors are mapped to a fetch failure rather than completing the fetch result
        // directly.
        adapter.onLoadError(PangleErrorMapper.toFetchFailure(errorCode))
    }
}
