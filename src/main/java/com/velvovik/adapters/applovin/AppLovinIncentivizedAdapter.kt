/*
 * Drives AppLovin rewarded ads: requestAd creates a new incentivized interstitial, by zone id when
 * placementId is set, and preloads it with this as load listener. showAd plays it only when it
 * reports ready, passing this as reward, display and click listener, and those callbacks become
 * shown, closed, clicked and completed events. Completion is reported only on a verified reward;
 * rejected, over-quota and failed-validation results raise no event.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationAgent

class AppLovinIncentivizedAdapter(
    zone: String,
    private val sdk: AppLovinSdk
) : MediationAgent(zone), AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener, AppLovinAdRewardListener {

    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

    override fun requestAd() {
        // Each request replaces the previous instance, so only the latest preload can be shown.
        incentivizedAd = if (placementId.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(sdk)
        } else {
            AppLovinIncentivizedInterstitial.create(placementId, sdk)
        }
        incentivizedAd!!.preload(this)
    }

    override fun adReceived(ad: AppLovinAd) {
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        reportLoadError(this, errorCode)
    }

    override fun showAd(activity: Activity) {
        val incentivizedAd = incentivizedAd
        // Needs both a held instance and the SDK ready flag; otherwise the mediation layer is told
        // the ad is not ready.
        if (incentivizedAd != null && incentivizedAd.isAdReadyToDisplay) {
            incentivizedAd.show(activity, this, null, this, this)
        } else {
            onAdNotReadyToShow()
        }
    }

    override fun adDisplayed(ad: AppLovinAd) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd) {
        onAdClosed()
    }

    override fun adClicked(ad: AppLovinAd) {
        onAdClicked()
    }

    override fun validationRequestFailed(ad: AppLovinAd, responseCode: Int) {
        // Do nothing
    }

    override fun userRewardRejected(ad: AppLovinAd, params: Map<String, String>) {
        // Do nothing
    }

    override fun userOverQuota(ad: AppLovinAd, params: Map<String, String>) {
        // Do nothing
    }

    override fun userRewardVerified(ad: AppLovinAd, params: Map<String, String>) {
        onAdCompleted()
    }

    /**
     * True only when the superclass agrees and an instance is held, so it turns false after
     * disposeAd.
     */
    override fun isAdCached(): Boolean =
        super.isAdCached() && incentivizedAd != null

    override fun disposeAd() {
        super.disposeAd()
        incentivizedAd = null
    }

}
