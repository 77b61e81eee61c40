/*
 * Device and display settings paired with the survey configuration for the overlay, including
 * panel side and forced portrait.
 */
package com.pollfish.internal.model

import com.pollfish.internal.presentation.surveypanel.PollfishSurveyPanelPosition

internal data class DeviceInfo(
    val operatingSystemVersion: String,
    val locale: String,
    val host: String,
    val indicatorSide: PollfishSurveyPanelPosition,
    val forcePortrait: Boolean,
    val sdkVersion: String
)
