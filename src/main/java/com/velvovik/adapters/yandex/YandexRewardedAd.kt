/*
 * Loads and shows a Yandex rewarded ad, following the same order as the interstitial agent. The
 * loader reports back here, and the loaded ad is kept until disposeAd. Show-time events are wired
 * only when showAd runs. Earning the reward maps to onAdCompleted, dismissal to onAdClosed, and
 * impressions to revenue reports.
 */
package com.velvovik.adapters.yandex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

internal class YandexRewardedAd(placementId: String) : MediationAgent(placementId),
    RewardedAdLoadListener, RewardedAdEventListener {

    init {
        isWaitForPayments = true
        isShowWithoutNetwork = false
    }

    private var rewardedAd: RewardedAd? = null

    override fun disposeAd() {
        super.disposeAd()
        rewardedAd = null
    }

    override fun isAdCached(): Boolean {
        // Both the base state and a stored ad are needed, so a disposed agent never reports a
        // cached ad.
        return super.isAdCached() && rewardedAd != null
    }

    override fun onAdDismissed() {
        return onAdClosed()
    }

    override fun onAdLoaded(ad: RewardedAd) {
        rewardedAd = ad
        onAdLoaded()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        with(YandexAdsUtils) { reportLoadError(error) }
    }

    override fun onAdFailedToShow(error: AdError) {
        showFailed(error.description)
    }

    override fun onAdImpression(data: ImpressionData?) {
        with(YandexAdsUtils) { reportRevenue(data) }
    }

    override fun onRewarded(reward: Reward) {
        // The reward's contents are not read; any reward marks the ad as completed.
        onAdCompleted()
    }

    override fun onRequestMainThread() {
        val loader = RewardedAdLoader(context)
        loader.setAdLoadListener(this)
        loader.loadAd(YandexAdsUtils.createRequestConfiguration(placementId))
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        val ad = rewardedAd
        if (ad == null) {
            onAdNotReadyToShow()
        } else {
            ad.setAdEventListener(this)
            ad.show(activity)
        }
    }
}
