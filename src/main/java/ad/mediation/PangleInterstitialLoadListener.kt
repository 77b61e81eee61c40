package ad.mediation

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Stores the loaded Pangle ad on the adapter before completing its fetch future.
 */
internal class PangleInterstitialLoadListener(val pangleAdapter: PangleInterstitialAdapter) : PAGInterstitialAdLoadListener {
    override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
        pangleAdapter.ad = (interstitialAd as? PAGInterstitialAd)
        // Set after the ad is stored, so anything waiting on the future finds the ad
        // already assigned.
        pangleAdapter.fetchResult.set(DisplayableFetchResult(pangleAdapter))
    }

    override fun onError(code: Int, message: String) {
        // Pangle's numeric code is translated by PangleErrorMapper before reaching the adapter.
        pangleAdapter.onLoadError(PangleErrorMapper.toFetchFailure(code))
    }
}
