package com.velvovik.adapters

import ads.core.AdSize2
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.velvovik.adapters.digitalturbine.BannerAgent
import com.velvovik.adapters.digitalturbine.BiddingAdapter
import com.velvovik.adapters.digitalturbine.DTAdapterRegistry
import com.velvovik.adapters.digitalturbine.DTRewardedAdapter
import com.velvovik.adapters.digitalturbine.DigitalTurbineInitializer
import com.velvovik.adapters.digitalturbine.DtAdapterListener
import com.velvovik.adapters.digitalturbine.InterstitialAgent
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationListener
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The DT Exchange network: starts the FairBid SDK through its listener with the app id (FairBid's
 * adapters of the networks this SDK has installed stay, the others are stubbed) and creates the
 * digitalturbine agents over FairBid's placements; a placement under the bidding keys makes a bidding
 * unit priced by the loaded ad's impression data.
 */
class DTExchangeAdapter(net: String) : MediationNetwork(net), FairBidListener {

    private val sdk: DtAdapterListener = DigitalTurbineInitializer()

    override fun getRequiredVersion(): String = "3.43.0"

    /**
     * Reports the fixed required version itself rather than reading one from the SDK, so the two
     * always match.
     */
    override fun getVersionAndVerify(): String = getRequiredVersion()

    override fun initMain() {
        // Adds to injectedNetworks each registry name whose adapter CoreServices finds. filterTo
        // appends to the collection without clearing it.
        DTAdapterRegistry.networkNames.values.filterTo(DTAdapterRegistry.injectedNetworks) {
            CoreServices.findAdapter(it) != null
        }
        // Runs after the filter, so the injected names are complete before the adapter is set.
        sdk.setAdapter(this)
    }

    override fun mediationStarted() = onInitialized()

    /**
     * A start failure passes its message on; the error code is dropped.
     */
    override fun mediationFailedToStart(errorMessage: String, errorCode: Int) = onInitialized(errorMessage)

    /**
     * Per-network start results are ignored. Only mediationStarted and its failure end this
     * network's start.
     */
    override fun onNetworkStarted(network: MediatedNetwork) = Unit

    override fun onNetworkFailedToStart(network: MediatedNetwork, errorMessage: String) = Unit

    override fun onDebugModeChanged(enable: Boolean) = sdk.setTestMode(enable)

    override fun onMuteAdSoundsChanged(mute: Boolean) = sdk.setMuted(mute)

    override fun onUserPrivacyChanged(privacy: MediationListener) {
        sdk.onAdEvent(privacy)
        sdk.clearAdapter(this)
    }

    /**
     * An empty bid unit id yields no bidding unit.
     */
    override fun initBidding(level: Int, info: NetworkInfo, size: AdSize2?): BiddingUnit? =
        getBidUnitId(info, level, size).takeIf { it.isNotEmpty() }?.let { BiddingAdapter(level, info, it) }

    /**
     * Unit id type codes follow the creators: 1 for banner, 2 for interstitial, 4 for rewarded.
     */
    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd = BannerAgent(getUnitId(info, 1))

    override fun initInterstitial(info: NetworkInfo): MediationAgent = InterstitialAgent(getUnitId(info, 2))

    override fun initRewarded(info: NetworkInfo): MediationAgent = DTRewardedAdapter(getUnitId(info, 4))
}
