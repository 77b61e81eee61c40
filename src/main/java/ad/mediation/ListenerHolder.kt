package ad.mediation

import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import java.util.concurrent.atomic.AtomicReference

/**
 * The app's full-screen and banner listeners: the one set through the public API and a second one of the SDK.
 */
class ListenerHolder {
    /**
     * Each listener can be swapped from any thread, and is null until it is set.
     */
    val interstitialListener = AtomicReference<InterstitialListener?>()
    val nextInterstitialListener = AtomicReference<InterstitialListener?>()
    val rewardedListener = AtomicReference<RewardedListener?>()
    val secondaryRewardedListener = AtomicReference<RewardedListener?>()
    val bannerListener = AtomicReference<BannerListener?>()
    val nextBannerListener = AtomicReference<BannerListener?>()
}
