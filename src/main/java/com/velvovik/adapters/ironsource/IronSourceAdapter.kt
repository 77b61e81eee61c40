/*
 * IronSource network in demand-only mode. One init call registers interstitial, rewarded video and
 * banner units with the app key and passes no callback, so initialisation is reported right after
 * it. Agents come from the demand-only listener factories by unit id, and a non-empty bid unit id
 * yields a bidding unit.
 */
package com.velvovik.adapters.ironsource

import ads.core.AdSize2
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The IronSource network: starts the SDK's demand-only mode with the app key and creates the
 * demand-only agents of each instance id.
 */
class IronSourceAdapter(net: String) : MediationNetwork(net) {

    override fun getRequiredVersion(): String = "7.5.0"

    /**
     * Reads the version from the SDK at runtime.
     */
    override fun getVersionAndVerify(): String = IronSourceUtils.getSDKVersion()

    override fun initMain() {
        IronSource.initISDemandOnly(
            contextService.getContext(), appID,
            IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER
        )
        // Reported as soon as the call returns; no result of the init reaches this code.
        onInitialized()
    }

    /**
     * An empty bid unit id gives null, so no bidding unit exists for that level.
     */
    override fun initBidding(level: Int, info: NetworkInfo, size: AdSize2?): BiddingUnit? =
        getBidUnitId(info, level, size).takeIf { it.isNotEmpty() }?.let { IronSourceBidding(level, info, it) }

    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd =
        DemandOnlyBannerListener.createAgent(getUnitId(info, 1)) as BannerMediationAd

    override fun initInterstitial(info: NetworkInfo): MediationAgent =
        DemandOnlyInterstitialListener.createAgent(getUnitId(info, 2))

    override fun initRewarded(info: NetworkInfo): MediationAgent =
        DemandOnlyRewardedListener.createAgent(getUnitId(info, 4))
}
