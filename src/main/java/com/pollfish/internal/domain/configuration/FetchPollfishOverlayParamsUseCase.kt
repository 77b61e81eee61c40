/*
 * Builds the overlay parameters for an SdkConfiguration by running several steps in a fixed order:
 * an advertising info check, the configuration request params, the repository fetch of the
 * configuration, and then device info. Each step returns a Result. The first Result.Error is
 * returned unchanged and every later step is skipped. The advertising info only gates the flow,
 * because its data is not used here.
 */
package com.pollfish.internal.domain.configuration

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.AdvertisingInfo
import com.pollfish.internal.model.DeviceInfo
import com.pollfish.internal.model.PollfishConfigurationRequestParams
import com.pollfish.internal.model.PollfishOverlayParams
import com.pollfish.internal.model.SdkConfiguration

internal class FetchPollfishOverlayParamsUseCase(
    private val pollfishConfigurationRepository: PollfishConfigurationRepository,
    private val retrieveDeviceInfoUseCase: SyncUseCase<SdkConfiguration, DeviceInfo>,
    private val retrieveAdvertisingInfoUseCase: SyncUseCase<*, AdvertisingInfo>,
    private val retrievePollfishConfigurationRequestParamsUseCase:
    SyncUseCase<SdkConfiguration, PollfishConfigurationRequestParams>,
) : SyncUseCase<SdkConfiguration, PollfishOverlayParams>() {

    override fun invoke(request: SdkConfiguration?): Result<PollfishOverlayParams> {
        // A null configuration fails with WrongOrNullParameters before any dependency is called.
        return if (request == null) {
            Result.Error.WrongOrNullParameters
        } else {
            // Fails early when the advertising info is not available
            val advertisingInfoResult = retrieveAdvertisingInfoUseCase()
            // The advertising data is discarded; only a successful lookup lets the flow continue.
            if (advertisingInfoResult is Result.Error) return advertisingInfoResult
            val pollfishConfigurationRequestParams =
                when (val result = retrievePollfishConfigurationRequestParamsUseCase(request)) {
                    is Result.Error -> return result
                    is Result.Success -> result.data
                }
            // The request params built in the previous step are the only input to this fetch, so
            // this step must follow it.
            val pollfishConfiguration =
                when (val result =
                    pollfishConfigurationRepository.fetchPollfishConfiguration(
                        pollfishConfigurationRequestParams
                    )) {
                    is Result.Error -> return result
                    is Result.Success -> result.data
                }
            // Device info is requested last, so it is never retrieved when the configuration fetch
            // fails.
            val deviceInfo = when (val result = retrieveDeviceInfoUseCase(request)) {
                is Result.Error -> return result
                is Result.Success -> result.data
            }
            Result.Success(
                PollfishOverlayParams(pollfishConfiguration, deviceInfo)
            )
        }
    }
}
