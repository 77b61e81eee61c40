package zc

import tv.superawesome.sdk.publisher.PlaybackMode

/**
 * Maps the SA_PLAYBACK_MODE extra to the SDK's PlaybackMode; an unknown number gives the first.
 */
object PlaybackModeMapper {
    /**
     * Negative and too-large numbers both fall back: -1 gives the first entry.
     */
    fun fromInt(number: Int): PlaybackMode = PlaybackMode.entries.getOrElse(number) { PlaybackMode.entries[0] }
}
