package com.pollfish.internal.domain.framework

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.FrameworkInfo

/**
 * Use case for retrieving framework info
 *
 * @property frameworkInfoRepository the repository serving framework info
 */
internal class RetrieveFrameworkInfoUseCase(private val frameworkInfoRepository: FrameworkInfoRepository) :
    SyncUseCase<Nothing, FrameworkInfo>() {

    /**
     * The params are never read; every call returns a success built from the repository's
     * framework info.
     */
    override operator fun invoke(params: Nothing?): Result<FrameworkInfo> =
        Result.Success(frameworkInfoRepository.retrieveFrameworkInfo())
}
