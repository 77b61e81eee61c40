package com.velvovik.adapters.unity

import ads.core.AdSize2
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo

/**
 * The Unity Ads network: starts the SDK with the app id and creates its banner and full screen
 * agents (the rewarded agent also serves interstitials).
 */
class UnityAdapter(net: String) : MediationNetwork(net), IUnityAdsInitializationListener {

    override fun getRequiredVersion(): String = "4.9.2"

    override fun getVersionAndVerify(): String = UnityAds.getVersion()

    override fun initMain() {
        // Whether the SDK serves test ads follows isDemoAdMode().
        UnityAds.initialize(contextService.getContext(), appID, isDemoAdMode(), this)
    }

    override fun onInitializationComplete() = onInitialized()

    /**
     * The error kind is dropped. Only the message is passed on as the failure.
     */
    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) =
        onInitialized(message)

    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd = UnityBannerAd(getUnitId(info, 1))

    /**
     * Interstitials use the rewarded agent class too, with the interstitial unit id.
     */
    override fun initInterstitial(info: NetworkInfo): MediationAgent = UnityRewardedAd(getUnitId(info, 2))

    override fun initRewarded(info: NetworkInfo): MediationAgent = UnityRewardedAd(getUnitId(info, 4))
}
