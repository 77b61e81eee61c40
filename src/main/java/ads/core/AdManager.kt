/*
 * Describes one ad network's manager: load state, readiness, configuration, showing and teardown.
 * The second block of members is what callers use, and each defaults to one of the abstract
 * members above it. An implementation only has to supply the first block; it overrides the second
 * block only where interstitial and rewarded behaviour must differ.
 */
package ads.core

import android.app.Activity
import com.velvovik.sdk.base.LinkedItemList

interface AdManager {

    val isLoading: Boolean

    val isReady: Boolean

    val networkName: String

    /**
     * The same list is returned by listeners unless that property is overridden.
     */
    val loadState: LinkedItemList<AdManagerListener>

    fun supportsType(type: AdType): Boolean

    fun configure(options: AdRequestOptions?)

    fun reset()

    fun show(activity: Activity, callback: AdCallback?)

    fun present(activity: Activity, callback: AdCallback?)

    fun destroy()

    /**
     * The members below are how the engine and the app call a manager; by default they are the
     * ones above.
     */
    val managerId: String
        get() = networkName

    val listeners: LinkedItemList<AdManagerListener>
        get() = loadState

    val isInterstitialReady: Boolean
        get() = isReady

    val isRewardedReady: Boolean
        get() = isReady

    fun isPlacementEnabled(type: AdType): Boolean = supportsType(type)

    /**
     * Both reset defaults call the same reset(), so resetting one type also clears the other's
     * state.
     */
    fun resetInterstitial() = reset()

    fun resetRewarded() = reset()

    fun showInterstitial(activity: Activity, callback: AdCallback?) = show(activity, callback)

    /**
     * Rewarded goes through present() while interstitial goes through show().
     */
    fun showRewarded(activity: Activity, callback: AdCallback?) = present(activity, callback)

    fun setLastPage(content: LastPageAd?) {
    }
}
