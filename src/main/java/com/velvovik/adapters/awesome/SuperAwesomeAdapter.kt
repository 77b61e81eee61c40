package com.velvovik.adapters.awesome

import ads.core.AdSize2
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo

/**
 * The SuperAwesome network: its SDK needs no start call; creates the banner, the interstitial
 * (interstitial API) and the rewarded video (video API, completion on the video's end) agents of
 * each numeric placement id.
 */
class SuperAwesomeAdapter(net: String) : MediationNetwork(net) {

    override fun getRequiredVersion(): String = "8.3.6"

    override fun getVersionAndVerify(): String = getRequiredVersion()

    /**
     * Reports initialised at once, since there is nothing to start.
     */
    override fun initMain() = onInitialized()

    /**
     * A non-numeric or empty unit id becomes placement 0. For example, "abc" gives 0 and "123"
     * gives 123.
     */
    private fun placement(info: NetworkInfo, type: Int) = getUnitId(info, type).toIntOrNull() ?: 0

    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd =
        SuperAwesomeBannerAdapter(placement(info, 1))

    override fun initInterstitial(info: NetworkInfo): MediationAgent =
        SuperAwesomeInterstitialAdapter(placement(info, 2), false, false)

    override fun initRewarded(info: NetworkInfo): MediationAgent =
        SuperAwesomeInterstitialAdapter(placement(info, 4), true, true)
}
