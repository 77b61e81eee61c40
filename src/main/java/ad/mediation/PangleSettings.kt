package ad.mediation

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest

/** The Pangle request an interstitial adapter's ad is loaded with. */
class PangleInterstitial(val request: PAGInterstitialRequest)

/** The Pangle request a rewarded adapter's ad is loaded with. */
class PangleRewardedSettings(val request: PAGRewardedRequest)
