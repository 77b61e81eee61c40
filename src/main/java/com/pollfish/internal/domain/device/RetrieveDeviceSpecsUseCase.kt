package com.pollfish.internal.domain.device

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.DeviceSpecs

/**
 * Use case for retrieving device specs
 *
 * @property deviceSpecsRepository the repository serving device specs
 */
internal class RetrieveDeviceSpecsUseCase(private val deviceSpecsRepository: DeviceSpecsRepository) :
    SyncUseCase<Nothing, DeviceSpecs>() {

    /**
     * The params are never read, so any call, even with no argument, yields a success wrapping the
     * repository's specs.
     */
    override operator fun invoke(params: Nothing?): Result<DeviceSpecs> =
        Result.Success(deviceSpecsRepository.retrieveDeviceSpecs())
}
