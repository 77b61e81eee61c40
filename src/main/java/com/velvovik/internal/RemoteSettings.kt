/*
 * Holds one manager configuration as plain mutable fields, so Gson can read and write it directly.
 * A configuration can come from the server, a cached file in the app's files directory, or a
 * bundled asset. source records which one: remote, cache or default. merge lets a partial
 * configuration take its unset fields from another; mediationEnabled, psvEndless and cached are
 * never merged.
 */
package com.velvovik.internal

import android.content.Context
import com.google.gson.Gson
import com.velvovik.internal.mediation.MediationNetworkInfo
import java.io.File

/**
 * A manager's configuration as the config server sends it (JSON, read with Gson).
 */
class RemoteSettings {
    var source: String? = null
    var cached = false
    var bannerWeights = FloatArray(0)
    var interstitialWeights = FloatArray(0)
    var rewardedWeights = FloatArray(0)
    var networks: List<MediationNetworkInfo> = emptyList()
    var admobAppId: String? = null
    var mediationEnabled = true
    var psvEndless = 0
    // -1 = not set
    var bannerRefreshInterval = -1
    var interstitialInterval = -1
    // 0 off, 1 own dialog, 2 Google UMP
    var consentFlowMode = 0
    var configId: String? = null

    /**
     * Fills what this config leaves unset from [other]; returns this.
     */
    fun merge(other: RemoteSettings): RemoteSettings {
        if (source == null) source = other.source
        // Networks and all three weight arrays move together, so the weights stay paired with the
        // network list they came with. A config that has its own networks keeps its own weights,
        // even when they are empty.
        if (networks.isEmpty()) {
            networks = other.networks
            bannerWeights = other.bannerWeights
            interstitialWeights = other.interstitialWeights
            rewardedWeights = other.rewardedWeights
        }
        if (admobAppId == null) admobAppId = other.admobAppId
        // A negative value counts as unset, so 0 is kept as a real interval.
        if (bannerRefreshInterval < 0) bannerRefreshInterval = other.bannerRefreshInterval
        if (interstitialInterval < 0) interstitialInterval = other.interstitialInterval
        // Here 0 counts as unset, so an explicit off is replaced by the other config's mode.
        if (consentFlowMode == 0) consentFlowMode = other.consentFlowMode
        if (configId == null) configId = other.configId
        return this
    }

    fun save(context: Context, name: String) {
        // This overwrites any earlier file. Write errors reach the caller;
        // CoreServices.saveSettings catches them.
        File(context.filesDir, name).writeText(Gson().toJson(this))
    }

    companion object {
        @JvmStatic
        fun readCache(context: Context, name: String): RemoteSettings? {
            val file = File(context.filesDir, name)
            if (!file.exists()) return null
            return try {
                // Any read or parse failure returns null, so a corrupt cache file behaves like a
                // missing one.
                Gson().fromJson(file.readText(), RemoteSettings::class.java)?.also { it.source = "cache" }
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * A default configuration bundled in the app's assets under the same name.
         */
        @JvmStatic
        fun readDefault(context: Context, name: String): RemoteSettings? {
            return try {
                // A missing asset throws inside the try and also yields null.
                context.assets.open(name).bufferedReader().use {
                    Gson().fromJson(it.readText(), RemoteSettings::class.java)
                }?.also { it.source = "default" }
            } catch (e: Throwable) {
                null
            }
        }
    }
}
