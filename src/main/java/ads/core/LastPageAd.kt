package ads.core

/**
 * A house ad shown when no network fills; a tap opens [destinationUrl].
 */
data class LastPageAd(
    val title: String,
    val description: String,
    val destinationUrl: String,
    val imageUrl: String,
    val iconUrl: String
) {
    /**
     * Always equals destinationUrl, since no separate URL is stored.
     */
    val url: String
        get() = destinationUrl
}
