package com.velvovik.adapters.ironsource

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

/**
 * A LevelPlay agent's loaded ad, and the network that the bidding unit finds it comes from.
 */
interface IronSourceAdDetails {
    /**
     * May be null; readers must handle its absence.
     */
    var adInfo: AdInfo?

    fun setNetwork(network: String)
}
