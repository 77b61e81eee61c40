/*
 * Holds atomic slots for interstitial, rewarded and banner listeners, with a current slot and a
 * next slot for each. The atomic references let threads swap a listener without locking. All six
 * slots start null.
 */
package ad.mediation;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.concurrent.atomic.AtomicReference;

public final class CachedBannerAd3 {
    public final AtomicReference<InterstitialListener> interstitialListener = new AtomicReference<>();
    public final AtomicReference<RewardedListener> rewardedListener = new AtomicReference<>();
    public final AtomicReference<BannerListener> bannerListener = new AtomicReference<>();
    public final AtomicReference<InterstitialListener> nextInterstitialListener = new AtomicReference<>();
    public final AtomicReference<RewardedListener> nextRewardedListener = new AtomicReference<>();
    public final AtomicReference<BannerListener> nextBannerListener = new AtomicReference<>();
}
