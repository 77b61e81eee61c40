package core

/** The URLs an auction's fill is tracked by: hit on impression and click, posted to on completion. */
class TrackingUrls(val impressionUrl: String, val clickUrl: String, val completionUrl: String) {
    companion object {
        /**
         * One shared instance with every URL empty, for fills that are not tracked.
         */
        @JvmField
        val NO_TRACKING = TrackingUrls("", "", "")
    }
}
