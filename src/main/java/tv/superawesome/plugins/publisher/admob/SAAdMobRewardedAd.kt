/*
 * Bridges the SuperAwesome SDK's video ads into the AdMob mediation rewarded-ad contract.
 * Construction subscribes this instance to the shared video event stream; load then applies
 * optional settings from the mediation extras, reads the placement id and requests the ad. SDK
 * events for that placement drive the AdMob callbacks: a successful load yields the rewarded
 * callback, which later receives open, click, reward and close notifications. The subscription
 * ends on close, on a failed load, or when no valid placement id is supplied.
 */
package tv.superawesome.plugins.publisher.admob

import android.content.Context
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import tv.superawesome.sdk.publisher.AdEvent
import tv.superawesome.sdk.publisher.Orientation
import tv.superawesome.sdk.publisher.SuperAwesomeSdk
import tv.superawesome.sdk.publisher.VideoEventListener
import zc.ConfigurationMapper
import zc.PlaybackModeMapper

internal class SAAdMobRewardedAd(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd,
    VideoEventListener {
    /**
     * Stays null until the load succeeds, so show, click and reward calls before that are dropped
     * by the safe calls.
     */
    private var rewardedCallback: MediationRewardedAdCallback? = null
    /**
     * Zero means no usable placement; load rejects it before any SDK request is made.
     */
    private var placementId: Int = 0

    /**
     * Subscribes on construction. Unsubscribes on adClosed or when the load fails.
     */
    init {
        SuperAwesomeSdk.setVideoEvents(EventListener.videoEvents)
        EventListener.videoEvents.subscribe(this)
    }

    /**
     * Notifies AdMob that the video started right after asking the SDK to play, without waiting
     * for an SDK event.
     */
    override fun showAd(context: Context) {
        if (SuperAwesomeSdk.isAdLoaded(placementId)) {
            SuperAwesomeSdk.playAd(placementId, context)
            rewardedCallback?.onVideoStart()
        } else {
            reportShowFailure()
        }
    }

    override fun onEvent(placementId: Int, event: AdEvent) {
        // Events of other placements are not ours
        if (this.placementId != placementId) return

        when (event) {
            AdEvent.adLoaded, AdEvent.adAlreadyLoaded -> {
                reportLoadSuccess()
            }

            AdEvent.adEmpty, AdEvent.adFailedToLoad -> {
                EventListener.videoEvents.unsubscribe(this)
                reportLoadFailure()
            }

            AdEvent.adShown -> {
                rewardedCallback?.onAdOpened()
            }

            AdEvent.adFailedToShow -> {
                reportShowFailure()
            }

            AdEvent.adClicked -> {
                rewardedCallback?.reportAdClicked()
            }

            AdEvent.adEnded -> {
                // Finishing the video is what grants the reward, using AdMob's default reward
                // item.
                rewardedCallback?.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
            }

            AdEvent.adClosed -> {
                closeAndUnsubscribe()
            }

            else -> {}
        }
    }

    fun load() {
        val context = adConfiguration.context
        val mediationExtras = adConfiguration.mediationExtras

        // Settings are applied only when extras were provided; a missing key reads as 0 or false
        // under Bundle's defaults.
        if (mediationExtras.size() > 0) {
            SuperAwesomeSdk.setConfiguration(
                ConfigurationMapper.fromInt(
                    number = mediationExtras.getInt("SA_CONFIGURATION")
                )
            )

            SuperAwesomeSdk.setTestMode(
                mode = mediationExtras.getBoolean("SA_TEST_MODE")
            )

            SuperAwesomeSdk.setOrientation(
                orientation = Orientation.fromInt(
                    orientation = mediationExtras.getInt("SA_ORIENTATION")
                )
            )

            SuperAwesomeSdk.setPg(
                isParentalGate = mediationExtras.getBoolean("SA_PG")
            )

            SuperAwesomeSdk.setBumper(
                isBumperPage = mediationExtras.getBoolean("SA_BUMPER")
            )

            SuperAwesomeSdk.setSmallClick(
                mediationExtras.getBoolean("SA_SMALL_CLICK")
            )

            SuperAwesomeSdk.setCloseButton(
                showCloseButton = mediationExtras.getBoolean("SA_CLOSE_BUTTON")
            )

            SuperAwesomeSdk.setCloseAtEnd(
                closeAtEnd = mediationExtras.getBoolean("SA_CLOSE_AT_END")
            )

            SuperAwesomeSdk.setBackButton(
                backButtonEnabled = mediationExtras.getBoolean("SA_BACK_BUTTON")
            )

            SuperAwesomeSdk.setPlaybackMode(
                mode = PlaybackModeMapper.fromInt(
                    number = mediationExtras.getInt("SA_PLAYBACK_MODE")
                )
            )
        }

        val placementIdString = adConfiguration.serverParameters.getString("parameter")
        // A missing or non-numeric parameter, such as "abc", becomes 0.
        placementId = placementIdString?.toIntOrNull() ?: 0

        if (placementId == 0) {
            // Unsubscribed here because no SDK request is made, so no event would arrive to end
            // the subscription.
            EventListener.videoEvents.unsubscribe(this)
            return loadCallback.onFailure(
                SAAdMobError.adFailedToLoad("Failed to request ad, placementID is null or empty.")
            )
        }

        SuperAwesomeSdk.loadAd(placementId, context)
    }

    private fun reportLoadFailure() = loadCallback.onFailure(SAAdMobError.adFailedToLoad(placementId))

    private fun reportShowFailure() {
        rewardedCallback?.onAdFailedToShow(SAAdMobError.adFailedToShow(placementId))
        reportLoadFailure()
    }

    private fun reportLoadSuccess() {
        // AdMob returns the callback that receives all later display events.
        rewardedCallback = loadCallback.onSuccess(this)
    }

    private fun closeAndUnsubscribe() {
        rewardedCallback?.onAdClosed()
        EventListener.videoEvents.unsubscribe(this)
    }
}
