/*
 * Builds the JSON arrays that go into an auction request: per-network waterfall outcomes, the
 * user's past sessions and programmatic networks. Each function returns a fresh JSONArray. The
 * waterfall and programmatic builders catch any Throwable, log it and return the entries added
 * before the error. The sessions builder lets JSONException reach the caller.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AuctionRequestBody {

    fun waterfallAuditToJson(waterfallResult: WaterfallAuditResult): JSONArray {
        val networks = JSONArray()

        try {
            val winner = waterfallResult.winner
            // Networks never requested are dropped before indexing, so ranks count only requested
            // networks. A result with a null failure passes this filter.
            val waterFallResults = waterfallResult.networkResults.filter {
                it.fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED
            }

            // Skipped or failure-less non-successes still use up an index, so ranks can have gaps:
            // for [A fill, B skipped, C timeout], A gets rank 1 and C gets rank 3, with B omitted.
            waterFallResults.forEachIndexed { index, networkResult ->
                val requestOutcome = if (networkResult.fetchResult.isSuccess) {
                    "fill"
                } else {
                    val error = networkResult.fetchResult.fetchFailure
                    if (error == null) {
                        null
                    } else {
                        when (error.errorType) {
                            RequestFailure.TIMEOUT -> "timeout"
                            RequestFailure.CAPPED -> "capped"
                            RequestFailure.ADAPTER_NOT_STARTED, RequestFailure.BAD_CREDENTIALS, RequestFailure.UNSUPPORTED_AD_TYPE -> "adapter_failure"
                            RequestFailure.SKIPPED -> null
                            else -> "no_fill"
                        }
                    }
                }
                // A null outcome (skipped, or a failed fetch with no failure object) leaves the
                // network out of the array entirely.
                if (!requestOutcome.isNullOrEmpty()) {
                    val network = networkResult.networkModel
                    val networkJson = JSONObject().apply {
                        put("request_outcome", requestOutcome)
                        // Compared with ==; the key is absent for non-winners rather than set to
                        // false.
                        if (networkResult == winner) {
                            put("winner", true)
                        }
                        put("placement_id", network.instanceId)
                        // Map addition lets the per-result extra data override instance data on
                        // duplicate keys, e.g. {a:1,b:2} + {b:3} gives {a:1,b:3}. With no extra
                        // data, the network's own map is used.
                        val mergeParams = networkResult.extraInstanceData?.let {
                            network.instanceData + it
                        }
                        put("instance_data", JSONObject(mergeParams ?: network.instanceData))
                        // this is the network's order in the list of networks fetched by the mediation engine
                        put("rank", index + 1)
                    }
                    networks.put(networkJson)
                }
            }
        } catch (t: Throwable) {
            Logger.error("AuctionRequestBody - Error when converting mediation bids to json", t)
        }

        return networks
    }

    @Throws(JSONException::class)
    fun sessionsToJson(
        userSessionTracker: UserSessionTracker,
        adType: Constants.AdType,
        timestampInMillis: Long
    ): JSONArray {
        val sessionsJson = JSONArray()
        userSessionTracker.allSessions.forEach { sessionState ->
            sessionsJson.put(JSONObject().apply {
                put("age", sessionState.getAge(timestampInMillis))
                put("dur", sessionState.duration)
                put("imp", sessionState.impressionsFor(adType))
                put("cli", sessionState.clicksFor(adType))
                // Completions are only sent for rewarded ads; every other ad type reports 0.
                put("com", if (adType == Constants.AdType.REWARDED) sessionState.completions else 0)
            })
        }
        return sessionsJson
    }

    fun programmaticNetworksToJson(programmaticNetworks: ArrayList<ProgrammaticNetworkInfo?>): JSONArray {
        val programmatic = JSONArray()

        try {
            // A null entry, or one missing a name, placement or app id, is logged and skipped
            // without stopping the loop.
            programmaticNetworks.forEach { networkInfo ->
                if (networkInfo?.programmaticName.isNullOrEmpty() ||
                    networkInfo?.placementId.isNullOrEmpty() ||
                    networkInfo?.appId == null
                ) {
                    Logger.debug("AuctionRequestBody - Skipping network, as it has missing compulsory fields - $networkInfo")
                    return@forEach
                }

                val network = JSONObject().apply {
                    put("pmn_id", networkInfo.programmaticName)
                    put("pmn_app_id", networkInfo.appId)
                    put("pmn_placement", networkInfo.placementId)
                    // The session key is omitted, not sent empty, when there is no session id.
                    if (networkInfo.sessionId.isNullOrEmpty().not()) {
                        put("pmn_session", networkInfo.sessionId)
                    }
                    put("instance_data", JSONObject(networkInfo.instanceData))
                }
                programmatic.put(network)
            }
        } catch (t: Throwable) {
            Logger.error("AuctionRequestBody - Error when converting programmatic bids to json", t)
        }

        return programmatic
    }
}
