/*
 * Implements AdManager as an inert placeholder: it reports no supported types and is never loading
 * or ready. Its network name echoes the given ID, and configure, show, present, reset and destroy
 * do nothing.
 */
package com.velvovik.internal.impl

import android.app.Activity
import ads.core.AdCallback
import ads.core.AdManager
import ads.core.AdManagerListener
import ads.core.AdRequestOptions
import ads.core.AdType
import com.velvovik.sdk.base.LinkedItemList

class StubMediationManager(
    managerID: String
) : AdManager {

    override val managerId = managerID

    override val networkName: String
        get() = managerId

    /**
     * Each stub owns its own empty listener list, which nothing in this class reads or fills.
     */
    override val loadState = LinkedItemList<AdManagerListener>()

    override val isLoading: Boolean
        get() = false

    override val isReady: Boolean
        get() = false

    override fun supportsType(type: AdType): Boolean {
        return false
    }

    override fun configure(options: AdRequestOptions?) {

    }

    override fun show(activity: Activity, callback: AdCallback?) {

    }

    override fun present(activity: Activity, callback: AdCallback?) {

    }

    override fun reset() {

    }

    override fun destroy() {

    }
}
