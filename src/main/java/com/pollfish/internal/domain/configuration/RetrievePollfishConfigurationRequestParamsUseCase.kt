/*
 * Builds the configuration request params from an SdkConfiguration by merging its fields with base
 * params, device specs and the flavour from FrameworkInfoRepository. Base params are retrieved
 * first and device specs second. Either step's Result.Error is returned as is, which stops the
 * build.
 */
package com.pollfish.internal.domain.configuration

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.BaseParams
import com.pollfish.internal.model.DeviceSpecs
import com.pollfish.internal.model.PollfishConfigurationRequestParams
import com.pollfish.internal.model.SdkConfiguration

/**
 * The device specs use case is invoked without a request, so its input type is left as a star
 * projection.
 */
internal class RetrievePollfishConfigurationRequestParamsUseCase(
    private val retrieveDeviceSpecsUseCase: SyncUseCase<*, DeviceSpecs>,
    private val retrieveBaseParamsUseCase: SyncUseCase<SdkConfiguration, BaseParams>,
    private val frameworkInfoRepository: FrameworkInfoRepository,
) : SyncUseCase<SdkConfiguration, PollfishConfigurationRequestParams>() {

    override fun invoke(request: SdkConfiguration?): Result<PollfishConfigurationRequestParams> {
        return if (request == null) {
            Result.Error.WrongOrNullParameters
        } else {
            // The same request is passed on, so a failure there ends the build before device specs
            // are read.
            val baseParams = when(val result = retrieveBaseParamsUseCase(request)) {
                is Result.Error -> return result
                is Result.Success -> result.data
            }
            val deviceSpecs = when(val result = retrieveDeviceSpecsUseCase()) {
                is Result.Error -> return result
                is Result.Success -> result.data
            }
            // Only dspM, baseParams and flavour come from other sources; every other field is
            // copied straight from request.
            val params = PollfishConfigurationRequestParams(
                apiKey = request.apiKey,
                dspM = deviceSpecs,
                baseParams = baseParams,
                isOfferwall = request.offerwallMode,
                isRewardedMode = request.rewardMode,
                platform = request.platform,
                flavour = frameworkInfoRepository.getFlavour(),
                indicatorSide = request.indicatorSide,
                rewardInfo = request.rewardInfo,
                userProperties = request.userProperties
            )
            Result.Success(params)
        }
    }

}
