/*
 * Read-only view of ad settings. Only the test device ids and the two interval values can be
 * written. Muted ad sounds defaults to false unless an implementation overrides it.
 */
package ads.core

interface AdSettings {
    var testDeviceIds: Set<String>
    val isTestEnabled: Boolean
    val isConsentRequired: Boolean
    val debugMode: Boolean
    val retryAttempt: Int
    val loadTimeoutSecs: Int
    val cacheCapacity: Int
    var bannerRefreshInterval: Int
    var interstitialInterval: Int
    val isAllowInterForRewarded: Boolean
    val isReady: Boolean
    val loadMode: Int
    val isDebugMode: Boolean
    val isMutedAdSounds: Boolean get() = false
}
