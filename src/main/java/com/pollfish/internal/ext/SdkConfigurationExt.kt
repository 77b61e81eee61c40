/*
 * Converts builder Params into an SdkConfiguration. It fills defaults for fields the caller left
 * null, derives the indicator side and the customLayout flag, and copies everything else as is.
 */
package com.pollfish.internal.ext

import com.pollfish.builder.Params
import com.pollfish.builder.Platform
import com.pollfish.internal.model.SdkConfiguration
import com.pollfish.internal.presentation.surveypanel.PollfishSurveyPanelPosition

/**
 * Map builder to SdkConfiguration
 */
internal fun Params.mapToConfiguration(
    systemReleaseMode: Boolean
): SdkConfiguration {
    // An explicit Params value wins, and the caller-supplied system flag is used only when it is
    // null.
    val releaseMode: Boolean = this.releaseMode ?: systemReleaseMode
    val indicatorSide: PollfishSurveyPanelPosition = this.indicatorPosition.side
    // The default server is used only when no serverToConnect was set.
    val wss: String = this.serverToConnect ?: "https://wss.surveys.example"
    // NATIVE is assumed when the platform is null.
    val platform: Platform = this.platform ?: Platform.NATIVE
    // True when a userLayout was given, so customLayout is false exactly in the default layout
    // case.
    val customLayout: Boolean = this.userLayout != null

    return SdkConfiguration(
        apiKey = this.apiKey,
        releaseMode = releaseMode,
        surveyFormat = this.surveyFormat,
        rewardMode = this.rewardMode,
        offerwallMode = this.offerwallMode,
        surveyId = this.surveyId,
        requestUUID = this.requestUUID,
        clickId = this.clickId,
        indicatorSide = indicatorSide,
        indicatorPosition = this.indicatorPosition,
        indicatorPadding = this.indicatorPadding,
        customLayout = customLayout,
        platform = platform,
        rewardInfo = this.rewardInfo,
        userProperties = this.userProperties,
        wss = wss,
        signature = signature
    )
}
