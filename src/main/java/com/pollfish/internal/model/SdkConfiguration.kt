package com.pollfish.internal.model

import com.pollfish.builder.Platform
import com.pollfish.builder.Position
import com.pollfish.internal.presentation.surveypanel.PollfishSurveyPanelPosition

/**
 * The settings one initialisation runs with; wss is the survey server's address.
 */
internal data class SdkConfiguration(
    val apiKey: String,
    val releaseMode: Boolean,
    val surveyFormat: Int?,
    val rewardMode: Boolean,
    val offerwallMode: Boolean,
    val surveyId: String?,
    val requestUUID: String?,
    val clickId: String?,
    val indicatorSide: PollfishSurveyPanelPosition,
    val indicatorPosition: Position,
    val indicatorPadding: Int?,
    val customLayout: Boolean,
    val platform: Platform,
    val rewardInfo: Map<String, String>?,
    val userProperties: Map<String, String>?,
    val wss: String,
    val signature: String?
)
