package com.velvovik.adapters.vungle

import ads.core.AdSize2
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingUnit
import com.vungle.warren.BuildConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * The Vungle network: starts the SDK with the app id and creates its banner and full screen
 * agents (the interstitial agent also plays rewarded placements); a placement under the bidding keys
 * bids on Vungle's bid server (settings `publisherId`, `endPointId`), with a native ad in the
 * banner's place under `banner_native_rtb`.
 */
class VungleAdapter(net: String) : MediationNetwork(net), InitCallback {

    override fun getRequiredVersion(): String = "6.12.1"

    /**
     * The version built into the Vungle SDK. It is also passed to every bidding unit.
     */
    override fun getVersionAndVerify(): String = BuildConfig.VERSION_NAME

    override fun initMain() {
        Vungle.init(appID, contextService.getContext(), this)
    }

    override fun onSuccess() = onInitialized()

    override fun onError(exception: VungleException) = onInitialized(exception.localizedMessage)

    override fun initBidding(level: Int, info: NetworkInfo, size: AdSize2?): BiddingUnit? =
        getBidUnitId(info, level, size).takeIf { it.isNotEmpty() }?.let {
            // `!!` throws when a network with bidding keys has no cached settings.
            val settings = info.settingsCache!!
            // A missing publisherId or endPointId becomes an empty string, since that is
            // optString's default.
            VungleBidding(level, info, it, appID, settings.optString("publisherId"), settings.optString("endPointId"), getVersionAndVerify())
        }

    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd = VungleBannerAd(getUnitId(info, 1), null)

    override fun initInterstitial(info: NetworkInfo): MediationAgent = VungleInterstitialAd(getUnitId(info, 2), null)

    /**
     * Rewarded placements are played by the interstitial agent class.
     */
    override fun initRewarded(info: NetworkInfo): MediationAgent = VungleInterstitialAd(getUnitId(info, 4), null)
}
