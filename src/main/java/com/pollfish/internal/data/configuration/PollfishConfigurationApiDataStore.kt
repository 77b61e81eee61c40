/*
 * Builds one JSON body from the request parameters, posts it to /v1/configuration and parses the
 * reply into a PollfishConfiguration. Transport and status errors pass through unchanged. An empty
 * reply becomes NoSurveyAvailable, and JSON that fails to parse becomes IOError.
 */
package com.pollfish.internal.data.configuration

import com.pollfish.internal.core.Result
import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.api.schema.toJsonObject
import com.pollfish.internal.ext.getBooleanOrNull
import com.pollfish.internal.ext.getStringOrNull
import com.pollfish.internal.ext.iterator
import com.pollfish.internal.ext.putFlatObject
import com.pollfish.internal.ext.putIfPresent
import com.pollfish.internal.model.Asset
import com.pollfish.internal.model.AssetType
import com.pollfish.internal.model.PollfishConfiguration
import com.pollfish.internal.model.PollfishConfigurationRequestParams
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the survey server for the survey to show with these parameters.
 */
internal class PollfishConfigurationApiDataStore(private val apiService: ApiService) :
    PollfishConfigurationDataStore {

    override fun fetchPollfishConfiguration(params: PollfishConfigurationRequestParams): Result<PollfishConfiguration> {
        val body = JSONObject().apply {
            putFlatObject(params.baseParams.toJsonObject())
            // Put after the base object is merged in, so this api_key replaces any api_key the
            // base object brought.
            put("api_key", params.apiKey)
            put("dsp_m", params.dspM.toJsonObject())
            put("offerwall", params.isOfferwall)
            put("reward_mode", params.isRewardedMode)
            put("platform", params.platform.name)
            put("flavour", params.flavour)
            put("position", params.indicatorSide.value)
            putIfPresent("reward_info", params.rewardInfo)
            putIfPresent("user_properties", params.userProperties)
        }
        return when (val reply = apiService.post(CONFIGURATION_PATH, body)) {
            is Result.Error -> reply
            // An empty answer: the server has no survey for this user
            is Result.Success -> if (reply.data.isEmpty()) Result.Error.NoSurveyAvailable else try {
                Result.Success(parse(JSONObject(reply.data)))
            } catch (e: JSONException) {
                Result.Error.IOError(e)
            }
        }
    }

    /**
     * content and assets are required, and a missing key throws JSONException, which
     * fetchPollfishConfiguration turns into IOError; so does an asset without cache_path, url_path
     * or type. clear_cache defaults to false and video_color to #FFFFFF.
     */
    private fun parse(json: JSONObject) = PollfishConfiguration(
        clearCache = json.getBooleanOrNull("clear_cache") ?: false,
        content = json.getString("content"),
        assets = json.getJSONArray("assets").iterator().asSequence().map {
            Asset(it.getString("cache_path"), it.getString("url_path"), AssetType.byValue(it.getInt("type")))
        }.toList(),
        videoColor = json.getStringOrNull("video_color") ?: "#FFFFFF"
    )

    private companion object {
        const val CONFIGURATION_PATH = "/v1/configuration"
    }
}
