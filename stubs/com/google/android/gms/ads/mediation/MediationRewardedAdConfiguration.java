// Stand-in for the Google Mobile Ads SDK's rewarded mediation request: context, server parameters, extras.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;

    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }
}
