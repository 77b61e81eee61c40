/*
 * Builds one JSON report from the message, the optional error, the environment, the app key, the
 * SDK version, the device specs and the advertising id, then posts it to a fixed path through the
 * shared ApiService. Every field is gathered fresh on each call, so device specs and the
 * advertising id reflect the moment of reporting.
 */
package com.pollfish.internal.data.logger

import com.pollfish.internal.core.Result
import com.pollfish.internal.core.logger.Environment
import com.pollfish.internal.core.logger.Report
import com.pollfish.internal.core.logger.Reporter
import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.api.schema.toJsonObject
import com.pollfish.internal.domain.advertising.AdvertisingRepository
import com.pollfish.internal.domain.device.DeviceSpecsRepository
import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import com.pollfish.internal.ext.putIfPresent
import com.pollfish.internal.model.SdkConfiguration
import org.json.JSONObject

/**
 * Sends each report, with the app's key and the device, to the survey server's report path.
 */
internal class SentryReporter(
    private val sdkConfiguration: SdkConfiguration,
    private val environment: Environment,
    private val deviceSpecsRepository: DeviceSpecsRepository,
    private val frameworkInfoRepository: FrameworkInfoRepository,
    private val advertisingRepository: AdvertisingRepository,
    private val apiService: ApiService
) : Reporter {

    /**
     * The post's Result is ignored, so a failed report is neither retried nor surfaced to the
     * caller.
     */
    override fun report(type: Report.Type, message: String, error: Result.Error?) {
        val body = JSONObject().apply {
            put("type", type.name)
            put("message", message)
            // The error is null when no Result.Error was passed, and putIfPresent takes that
            // nullable value.
            putIfPresent("error", error?.description)
            put("environment", environment.name)
            put("api_key", sdkConfiguration.apiKey)
            put("sdk_version", frameworkInfoRepository.getSdkVersion())
            put("device", deviceSpecsRepository.retrieveDeviceSpecs().toJsonObject())
            // Only a successful lookup gives an id; an error Result becomes null through the safe
            // cast.
            putIfPresent("device_id", (advertisingRepository.retrieveAdvertisingId() as? Result.Success)?.data)
        }
        apiService.post(REPORT_PATH, body)
    }

    private companion object {
        /**
         * Relative path that ApiService posts to.
         */
        const val REPORT_PATH = "/v1/report"
    }
}
