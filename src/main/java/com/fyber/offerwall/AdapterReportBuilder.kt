/*
 * Builds per-network diagnostic report objects from a list of adapters and a status repository,
 * and offers helpers that turn ad types into short labels and maps or collections into org.json
 * values. buildNetworkReports looks up each adapter's state by its marketing name and skips
 * adapters that have none. For the rest it works out which of three formats have metadata or
 * screenshots enabled, then picks the started or plain report type based on sdkStarted.
 * toJsonValue and toJsonObject call each other to convert nested structures.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter

import java.util.ArrayList
import java.util.EnumSet

import mediation.AdConfigs
import mediation.AdapterStartedReport
import mediation.AdapterReport
import mediation.AdapterStatusRepository

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AdapterReportBuilder {

    @JvmStatic
    fun buildNetworkReports(
        fullAdaptersList: List<NetworkAdapter>?,
        networkStatusRepository: AdapterStatusRepository,
        sdkStarted: Boolean,
    ): List<Any?> {
        // A null adapter list gives an empty result rather than an error.
        if (fullAdaptersList == null) {
            return listOf()
        }
        // The cleartext check runs once for the loopback host, and every report shares the result.
        val isClearTextTrafficPermitted = FairBidHttpUtils.isCleartextPermitted("127.0.0.1")
        // mapNotNull drops adapters whose state lookup returns null, so the result can be shorter
        // than the input; the input order is kept.
        val reportedNetworks = fullAdaptersList.mapNotNull { adapter ->
            val networkName = adapter.marketingName
            val state = networkStatusRepository.forName(networkName)
            val adFormats = arrayOf(
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.BANNER,
                Constants.AdType.REWARDED
            ).toList()

            // Keeps the labels of the formats for which forNetworkAndFormat is true; for example,
            // if only banner and rewarded pass, this is ["BAN", "RW"].
            val metadata = adFormats.filter { adFormat ->
                AdConfigs.configs.metadata.forNetworkAndFormat(adapter.network,adFormat)
            }.map { it.toAdTypeLabel() }

            val screenshotCodes = adFormats.filter { adFormat ->
                AdConfigs.configs.screenshots.settingsFor(adapter.network, adFormat).enabled
            }.map { it.toAdTypeLabel() }

            if (state != null) {
                // Only the started variant carries adapterStarted, which is true only when the
                // adapter is initialized and its adapterStarted future yields true, with false
                // passed as the default. replace swaps every "?" in the version, so "1.?" becomes
                // "1.n/a".
                if (sdkStarted) {
                    AdapterStartedReport(
                        adapterAdTypes = adapter.allAdTypeCapabilities.asStringList(),
                        pmnAdTypes = (adapter as? ProgrammaticNetworkAdapter)?.allProgrammaticAdTypeCapabilities?.asStringList(),
                        adapterHasPlacements = state.placements.isNotEmpty(),
                        adapterIsActive = state.enabled,
                        adapterIsPresent = state.hasSdk,
                        adapterIsTest = state.isTest,
                        adapterPackageName = adapter.canonicalName,
                        adapterNotSupported = !state.isUsable,
                        cleartextPermitted = isClearTextTrafficPermitted,
                        adapterVersion = adapter.marketingVersionSafely.replace("?", "n/a"),
                        adapterStarted = adapter.isInitialized && FutureUtils.getOrDefault(adapter.adapterStarted, false),
                        metadata,
                        screenshotCodes,
                        state.version,
                        state.statusProvider().hasConsent,
                    )
                } else {
                    AdapterReport(
                        adapterAdTypes = adapter.allAdTypeCapabilities.asStringList(),
                        pmnAdTypes = (adapter as? ProgrammaticNetworkAdapter)?.allProgrammaticAdTypeCapabilities?.asStringList(),
                        adapterHasPlacements = state.placements.isNotEmpty(),
                        adapterIsActive = state.enabled,
                        adapterIsPresent = state.hasSdk,
                        adapterIsTest = state.isTest,
                        adapterPackageName = adapter.canonicalName,
                        adapterNotSupported = !state.isUsable,
                        cleartextPermitted = isClearTextTrafficPermitted,
                        adapterVersion = adapter.marketingVersionSafely.replace("?", "n/a"),
                        metadata,
                        screenshotCodes,
                        state.version,
                        state.statusProvider().hasConsent,
                    )
                }
            } else null
        }
        return reportedNetworks
    }

    /**
     * Only these three types have labels; any other value throws IllegalArgumentException, so
     * asStringList also throws if a capability set holds another type.
     */
    @JvmStatic
    fun Constants.AdType.toAdTypeLabel(): String {
        return when (this) {
            Constants.AdType.INTERSTITIAL -> "INT"
            Constants.AdType.BANNER -> "BAN"
            Constants.AdType.REWARDED -> "RW"
            else -> {
                throw IllegalArgumentException("Unsupported ad format to report: $this")
            }
        }
    }

    @JvmStatic
    fun EnumSet<Constants.AdType>.asStringList(): ArrayList<String> {
        // The list is presized to the set's size, and EnumSet iterates in enum declaration order,
        // so the labels come out in that order.
        return mapTo(ArrayList(size)) { it.toAdTypeLabel() }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun Any?.toJsonValue(): Any? = when (this) {
        // null maps to JSONObject.NULL so the entry stays in the output, since JSONObject.put with
        // a null value removes the key. Map keys are treated as strings.
        null -> JSONObject.NULL
        is Map<*, *> -> (this as Map<String, *>).toJsonObject()
        is Collection<*> -> JSONArray().also { array ->
            for (item in this)
                // Each item is converted recursively, so nested lists and maps become nested
                // JSONArray and JSONObject values.
                array.put(item.toJsonValue())
        }
        else -> this
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun Map<String, *>.toJsonObject() = JSONObject().also { json ->
        for ((k, v) in this)
            // Each value goes through toJsonValue, so null values are kept as JSON null rather
            // than dropped.
            json.put(k, v.toJsonValue())
    }
}
