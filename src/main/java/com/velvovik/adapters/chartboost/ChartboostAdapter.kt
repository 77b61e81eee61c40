/*
 * Chartboost mediation network. It reads an optional signature from the cached settings, then
 * starts the SDK with the context, the app id and that signature, and the start result comes back
 * to this object as a StartCallback. Each agent gets its unit id from a type code and a freshly
 * built Mediation descriptor.
 */
package com.velvovik.adapters.chartboost

import ads.core.AdSize2
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.StartError
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo
import mediation.AdManagerBuilder

/**
 * The Chartboost network: starts the SDK with the app id and signature ("signature" in the
 * settings) and creates its banner, interstitial and rewarded agents.
 */
class ChartboostAdapter(net: String) : MediationNetwork(net), StartCallback {

    /**
     * Empty until prepareSettings finds a non-empty value; an empty or missing setting keeps the
     * current one.
     */
    private var signature = ""

    /**
     * Built anew on each read, from the fixed "CAS" name and the current versions.
     */
    private val mediation: Mediation
        get() = Mediation("CAS", AdManagerBuilder.getVersion(), getAdapterVersion())

    override fun getRequiredVersion(): String = "9.3.0"

    /**
     * Reads the version from the running SDK, unlike the fixed string of getRequiredVersion.
     */
    override fun getVersionAndVerify(): String = Chartboost.getSDKVersion()

    override fun prepareSettings(info: NetworkInfo) {
        super.prepareSettings(info)
        info.settingsCache?.optString("signature")?.let { if (it.isNotEmpty()) signature = it }
    }

    override fun initMain() {
        // Uses whatever signature prepareSettings stored, or the empty string if it found none.
        Chartboost.startWithAppId(contextService.getContext(), appID, signature, this)
    }

    /**
     * A null error passes null; otherwise the error's text is passed to onInitialized.
     */
    override fun onStartCompleted(startError: StartError?) = onInitialized(startError?.toString())

    /**
     * Type codes 1, 2 and 4 select the banner, interstitial and rewarded unit ids.
     */
    override fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd =
        ChartboostBannerAdapter(getUnitId(info, 1), mediation)

    override fun initInterstitial(info: NetworkInfo): MediationAgent =
        ChartboostInterstitialAdapter(getUnitId(info, 2), mediation)

    override fun initRewarded(info: NetworkInfo): MediationAgent =
        ChartboostRewardedAdapter(getUnitId(info, 4), mediation)
}
