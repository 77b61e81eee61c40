/*
 * Input to a configuration fetch: app key, device specs, shared base fields, mode flags, panel
 * side, and reward and user property maps that may be null.
 */
package com.pollfish.internal.model

import com.pollfish.builder.Platform
import com.pollfish.internal.presentation.surveypanel.PollfishSurveyPanelPosition

internal data class PollfishConfigurationRequestParams(
    val apiKey: String,
    val dspM: DeviceSpecs,
    val baseParams: BaseParams,
    val isOfferwall: Boolean,
    val isRewardedMode: Boolean,
    val platform: Platform,
    val flavour: String,
    val indicatorSide: PollfishSurveyPanelPosition,
    val rewardInfo: Map<String, String>?,
    val userProperties: Map<String, String>?
)
