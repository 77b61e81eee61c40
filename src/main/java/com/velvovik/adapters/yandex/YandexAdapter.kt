package com.velvovik.adapters.yandex

import ads.core.AdSize2
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo

/**
 * The Yandex network: its SDK needs no start call; creates the banner, interstitial and rewarded
 * agents of each ad unit id.
 */
class YandexAdapter(net: String) : MediationNetwork(net) {

    override fun getRequiredVersion(): String = "6.1.0"

    /**
     * Reports the required version itself, so the reported and required versions always match.
     */
    override fun getVersionAndVerify(): String = getRequiredVersion()

    /**
     * There is nothing to start, so the network is marked initialized at once, with no error.
     */
    override fun initMain() = onInitialized()

    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd = YandexBannerAd(getUnitId(info, 1))

    override fun initInterstitial(info: NetworkInfo): MediationAgent = YandexInterstitialAd(getUnitId(info, 2))

    override fun initRewarded(info: NetworkInfo): MediationAgent = YandexRewardedAd(getUnitId(info, 4))
}
