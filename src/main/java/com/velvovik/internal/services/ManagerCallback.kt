package com.velvovik.internal.services

import ads.core.AdCallback
import com.velvovik.internal.impl.AdsManagerImpl

/**
 * A callback waiting for the ad a manager shows; redispatch hands it to the ad on screen.
 */
class ManagerCallback(val manager: AdsManagerImpl, private val callback: AdCallback) {
    fun redispatch() {
        // Does nothing while no agent is showing content, so the callback is dropped rather than
        // kept for later.
        com.velvovik.internal.content.AdContentState.currentAgent?.contentListener?.setListener(callback)
    }
}
