// Stand-in for the Google Mobile Ads SDK's mediation adapter base, which the SDK creates by class name.
package com.google.android.gms.ads.mediation;

public abstract class Adapter {
    public abstract void loadRewardedAd(MediationRewardedAdConfiguration configuration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
