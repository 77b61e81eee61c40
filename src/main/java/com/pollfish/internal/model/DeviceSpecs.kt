/*
 * Manufacturer, model and screen pixel size, as DeviceSpecsRepositoryImpl reads them.
 */
package com.pollfish.internal.model

internal data class DeviceSpecs(
    val manufacturer: String,
    val model: String,
    val screenWidth: Int,
    val screenHeight: Int
)
