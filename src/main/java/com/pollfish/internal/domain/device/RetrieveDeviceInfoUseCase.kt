/*
 * Builds a DeviceInfo synchronously from three sources: the OS version and locale from the device
 * specs repository, the host and indicator side from the SDK configuration passed in, and the SDK
 * version from the framework info repository.
 */
package com.pollfish.internal.domain.device

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.DeviceInfo
import com.pollfish.internal.model.SdkConfiguration

/**
 * Use case for retrieving device info
 *
 * @property deviceSpecsRepository the repository serving device specs
 * @property frameworkInfoRepository the repository serving framework info
 */
internal class RetrieveDeviceInfoUseCase(
    private val deviceSpecsRepository: DeviceSpecsRepository,
    private val frameworkInfoRepository: FrameworkInfoRepository
) : SyncUseCase<SdkConfiguration, DeviceInfo>() {

    override operator fun invoke(params: SdkConfiguration?): Result<DeviceInfo> {
        // The configuration is required because host and indicator side come from it, so a null
        // one returns the error before any repository is read.
        if (params == null) return Result.Error.WrongOrNullParameters
        // Inside this scope operatingSystemVersion and locale resolve to deviceSpecsRepository
        // properties, and forcePortrait is set to false whatever the configuration holds.
        return with(deviceSpecsRepository) {
            Result.Success(
                DeviceInfo(
                    operatingSystemVersion = operatingSystemVersion,
                    locale = locale,
                    host = params.wss,
                    indicatorSide = params.indicatorSide,
                    forcePortrait = false,
                    sdkVersion = frameworkInfoRepository.getSdkVersion()
                )
            )
        }
    }
}
