// Stand-in for the Google Mobile Ads SDK's reward item.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /**
     * No getType or getAmount here, unlike the real interface.
     */
    RewardItem DEFAULT_REWARD = new RewardItem() {
    };
}
