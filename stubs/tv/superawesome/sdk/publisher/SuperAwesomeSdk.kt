// Stand-in for the SuperAwesome ad SDK's publisher API: loads any placement at once and plays it to the end.
package tv.superawesome.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class AdEvent {
    adLoaded, adAlreadyLoaded, adEmpty, adFailedToLoad, adShown, adFailedToShow, adClicked, adEnded, adClosed
}

interface VideoEventListener {
    fun onEvent(placementId: Int, event: AdEvent)
}

enum class Configuration { PRODUCTION, STAGING }

enum class PlaybackMode { NORMAL, MUTED }

enum class Orientation {
    ANY, PORTRAIT, LANDSCAPE;

    companion object {
        fun fromInt(orientation: Int): Orientation = entries.getOrElse(orientation) { ANY }
    }
}

object SuperAwesomeSdk {
    private val loaded = HashSet<Int>()
    /**
     * Settings are stored but never read, so none of them changes loading or playback here, unlike
     * the real SDK.
     */
    private val settings = HashMap<String, Any>()
    private var videoEvents: VideoEventListener? = null

    fun setVideoEvents(listener: VideoEventListener) {
        videoEvents = listener
    }

    fun setConfiguration(configuration: Configuration) { settings["configuration"] = configuration }
    fun setTestMode(mode: Boolean) { settings["testMode"] = mode }
    fun setOrientation(orientation: Orientation) { settings["orientation"] = orientation }
    fun setPg(isParentalGate: Boolean) { settings["parentalGate"] = isParentalGate }
    fun setBumper(isBumperPage: Boolean) { settings["bumperPage"] = isBumperPage }
    fun setSmallClick(smallClick: Boolean) { settings["smallClick"] = smallClick }
    fun setCloseButton(showCloseButton: Boolean) { settings["closeButton"] = showCloseButton }
    fun setCloseAtEnd(closeAtEnd: Boolean) { settings["closeAtEnd"] = closeAtEnd }
    fun setBackButton(backButtonEnabled: Boolean) { settings["backButton"] = backButtonEnabled }
    fun setPlaybackMode(mode: PlaybackMode) { settings["playbackMode"] = mode }

    fun isAdLoaded(placementId: Int): Boolean = placementId in loaded

    /**
     * Loads every placement id at once with no network request, so it never reports adEmpty or
     * adFailedToLoad as the real SDK can.
     */
    fun loadAd(placementId: Int, context: Context) {
        report(placementId, if (loaded.add(placementId)) AdEvent.adLoaded else AdEvent.adAlreadyLoaded)
    }

    fun playAd(placementId: Int, context: Context) {
        if (loaded.remove(placementId)) {
            report(placementId, AdEvent.adShown, AdEvent.adEnded, AdEvent.adClosed)
        } else {
            report(placementId, AdEvent.adFailedToShow)
        }
    }

    private fun report(placementId: Int, vararg events: AdEvent) {
        Handler(Looper.getMainLooper()).post {
            events.forEach { videoEvents?.onEvent(placementId, it) }
        }
    }
}
