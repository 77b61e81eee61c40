// Stand-in for the Google Mobile Ads SDK's callback for a mediated rewarded ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError error);

    void reportAdClicked();

    void onVideoStart();

    void onUserEarnedReward(RewardItem rewardItem);
}
