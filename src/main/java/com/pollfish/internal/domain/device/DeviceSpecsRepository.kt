/*
 * Device facts used in requests and reports: OS version, locale, current timestamp and screen
 * specs.
 */
package com.pollfish.internal.domain.device

import com.pollfish.internal.model.DeviceSpecs

internal interface DeviceSpecsRepository {
    val operatingSystemVersion: String
    val locale: String
    fun getCurrentTimestamp(): Long
    fun retrieveDeviceSpecs(): DeviceSpecs
}
