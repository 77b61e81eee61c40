/*
 * What a successful start flow yields: the survey configuration plus device info.
 */
package com.pollfish.internal.model

internal data class PollfishOverlayParams(
    val pollfishConfiguration: PollfishConfiguration,
    val deviceInfo: DeviceInfo
)
