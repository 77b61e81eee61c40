package com.velvovik.adapters.dorlebex

import ads.core.AdSize2
import com.dorlebex.sdk.api.DorlebexInterstitial
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo

/**
 * The Dorlebex network: its SDK needs no start call; creates its banner, interstitial and rewarded
 * video agents (the SDK serves one unit of each).
 */
class DorlebexAdapter(net: String) : MediationNetwork(net) {

    override fun getRequiredVersion(): String = "1.0"

    override fun getVersionAndVerify(): String = getRequiredVersion()

    /**
     * Reports initialised at once, since there is nothing to start.
     */
    override fun initMain() = onInitialized()

    /**
     * The network info is unused; each agent is built the same way regardless of placement.
     */
    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd = DorlebexBannerAgent()

    override fun initInterstitial(info: NetworkInfo): MediationAgent =
        DorlebexInterstitialAgent(DorlebexInterstitial.AD_TYPE.INTERSTITIAL)

    override fun initRewarded(info: NetworkInfo): MediationAgent =
        DorlebexInterstitialAgent(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO)
}
