package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PangleAd

/**
 * An agent that holds the Pangle ad it loaded (read for its tag id and bid notices).
 */
interface PangleAdHolder {
    /**
     * Null while no ad is held, so readers must check it before use.
     */
    var pangleAd: PangleAd?
}
