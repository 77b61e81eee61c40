package tv.superawesome.plugins.publisher.admob

import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

/**
 * The custom-event adapter that AdMob mediation creates by class name. Each rewarded request gets
 * its own SAAdMobRewardedAd.
 */
class SAAdMobAdapter : Adapter() {
    /**
     * Builds a new SAAdMobRewardedAd for every request, so concurrent loads keep separate state.
     * The adapter itself holds none.
     */
    override fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // The result comes back through callback. Nothing is returned here.
        SAAdMobRewardedAd(configuration, callback).load()
    }
}
