package com.velvovik.adapters.pangle

import ads.core.AdSize2
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The Pangle network: starts the SDK with the app id and creates its banner, interstitial and
 * rewarded agents; a slot under the bidding keys makes a client bidding unit (with a native ad in
 * the banner's place under `banner_native_rtb`).
 */
class PangleAdapter(net: String) : MediationNetwork(net), PAGSdk.PAGInitCallback {

    override fun getRequiredVersion(): String = "5.5.0.5"

    override fun getVersionAndVerify(): String = PAGSdk.getSDKVersion()

    override fun initMain() {
        PAGSdk.init(contextService.getContext(), PAGConfig.Builder().appId(appID).build(), this)
    }

    /**
     * Both outcomes end the start. A failure passes its message and code together as the error
     * text.
     */
    override fun success() = onInitialized()

    override fun fail(code: Int, message: String) = onInitialized("$message Code: $code")

    /**
     * A slot with no bidding unit id gets a null unit, so it takes no part in bidding.
     */
    override fun initBidding(level: Int, info: NetworkInfo, size: AdSize2?): BiddingUnit? =
        getBidUnitId(info, level, size).takeIf { it.isNotEmpty() }?.let { PangleBiddingAdapter(level, info, it) }

    /**
     * getUnitId is asked with 1 for the banner, 2 for the interstitial and 4 for the rewarded
     * agent.
     */
    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd = PangleBannerAgent(getUnitId(info, 1))

    override fun initInterstitial(info: NetworkInfo): MediationAgent = PangleInterstitialAgent(getUnitId(info, 2))

    override fun initRewarded(info: NetworkInfo): MediationAgent = PangleRewardedAgent(getUnitId(info, 4))
}
