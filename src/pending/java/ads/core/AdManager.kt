package ads.core

import android.app.Activity
import com.velvovik.sdk.base.LinkedItemList

interface AdManager {

    val isLoading: Boolean

    val isReady: Boolean

    val networkName: String

    /**
     * Holds AdManagerListener items, whose callbacks may arrive on any thread.
     */
    val loadState: LinkedItemList<AdManagerListener>

    fun supportsType(type: AdType): Boolean

    fun configure(options: AdRequestOptions)

    fun reset()

    fun show(activity: Activity, callback: AdCallback)

    fun present(activity: Activity, callback: AdCallback)

    fun destroy()
}
