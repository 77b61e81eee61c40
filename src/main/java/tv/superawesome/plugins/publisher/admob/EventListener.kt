package tv.superawesome.plugins.publisher.admob

import java.util.concurrent.CopyOnWriteArraySet
import tv.superawesome.sdk.publisher.AdEvent
import tv.superawesome.sdk.publisher.VideoEventListener

/**
 * The one video listener given to SuperAwesomeSdk; it passes each event on to every subscribed ad.
 */
internal object EventListener {
    val videoEvents = VideoEvents()

    class VideoEvents : VideoEventListener {
        // Copy-on-write: subscribing or unsubscribing during onEvent does not disturb a loop
        // already in progress.
        private val subscribers = CopyOnWriteArraySet<VideoEventListener>()

        fun subscribe(listener: VideoEventListener) {
            // It is a set, so a listener that subscribes twice still gets each event only once.
            subscribers.add(listener)
        }

        fun unsubscribe(listener: VideoEventListener) {
            subscribers.remove(listener)
        }

        override fun onEvent(placementId: Int, event: AdEvent) {
            subscribers.forEach { it.onEvent(placementId, event) }
        }
    }
}
