/*
 * A NetworkAdapter that declares its network as absent: not on board, no credentials, no ad type
 * capabilities, empty permission, activity and credential lists, and "0" version strings. Its
 * lifecycle and consent hooks do nothing, and a fetch throws NotImplementedError. Only the
 * reported network comes from the constructor argument.
 */
package com.velvovik.adapters.digitalturbine

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.EnumSet

/**
 * Empty adapter that reports the network as not on board and without credentials.
 */
internal class StubNetworkAdapter(
    private val net: Network,
    context: Context,
    activity: ActivityProvider
) : NetworkAdapter(context, activity) {
    override fun getNetwork() = net

    override fun getMinimumSupportedVersion() = "0"

    override fun getMarketingVersion() = "0"

    override fun getIconResource() = 0

    override fun areCredentialsAvailable() = false

    override fun isOnBoard() = false

    override fun getPermissions() = ArrayList<String>()

    override fun getActivities() = ArrayList<String>()

    override fun getCredentialsInfo() = ArrayList<String>()

    /**
     * Returning an empty set declares that no ad type is supported.
     */
    override fun getAllAdTypeCapabilities() = EnumSet.noneOf(Constants.AdType::class.java)

    override fun setGdprConsent(gdprConsent: Int) = Unit

    override fun onInit() = Unit

    override fun onStart() = Unit

    override fun muteAdsOnStart(muted: Boolean) = Unit

    override fun performNetworkFetch(options: FetchOptions): SettableFuture<DisplayableFetchResult> =
        throw NotImplementedError()
}
