/*
 * Binds the Amazon listener base to the rewarded adapter type and hands the given adapter to it.
 */
package ad.mediation

import com.fyber.offerwall.AmazonInterstitialListenerBase
import com.fyber.offerwall.AmazonRewardedAdapter

class RewardedAdapterHolder(rewardedAdapter: AmazonRewardedAdapter) :
    AmazonInterstitialListenerBase<AmazonRewardedAdapter>(rewardedAdapter)
