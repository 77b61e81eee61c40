package zc

import tv.superawesome.sdk.publisher.Configuration

/**
 * Maps the SA_CONFIGURATION extra to the SDK's Configuration; an unknown number gives the first.
 */
object ConfigurationMapper {
    /**
     * Negative and too-large numbers both fall back: -1 gives the first entry.
     */
    fun fromInt(number: Int): Configuration = Configuration.entries.getOrElse(number) { Configuration.entries[0] }
}
