package com.pollfish.internal.domain.base

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.device.DeviceSpecsRepository
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.AdvertisingInfo
import com.pollfish.internal.model.BaseParams
import com.pollfish.internal.model.FrameworkInfo
import com.pollfish.internal.model.SdkConfiguration

/**
 * Class that encapsulates the logic responsible for retrieving all necessary base params.
 *
 * @param retrieveFrameworkInfoUseCase A [SyncUseCase] responsible for retrieving framework related
 * parameters.
 * @param deviceSpecsRepository A [DeviceSpecsRepository] responsible for retrieving device related parameters.
 */
internal class RetrieveBaseParamsUseCase(
    private val retrieveFrameworkInfoUseCase: SyncUseCase<*, FrameworkInfo>,
    private val retrieveAdvertisingInfoUseCase: SyncUseCase<*, AdvertisingInfo>,
    private val deviceSpecsRepository: DeviceSpecsRepository,
) : SyncUseCase<SdkConfiguration, BaseParams>() {

    /**
     * Invokes the corresponding use cases and methods to retrieve all the required parameters.
     *
     * @return A [Result.Success] containing all the required base parameters, or a [Result.Error]
     * if a part of them could not be retrieved.
     */
    override fun invoke(request: SdkConfiguration?): Result<BaseParams> {
        // The configuration supplies the key, survey and request fields, so without it nothing can
        // be built.
        return if (request == null) {
            Result.Error.WrongOrNullParameters
        } else {
            // Advertising info is fetched first; its error returns before framework info is
            // requested, so a failure there costs no further calls.
            val advertisingIdResult = retrieveAdvertisingInfoUseCase()
            val advertisingInfo = when (advertisingIdResult) {
                is Result.Error -> return advertisingIdResult
                is Result.Success -> advertisingIdResult.data
            }
            // Framework info provides only the SDK version placed in the params.
            val frameworkInfo = when (val frameworkInfoResult = retrieveFrameworkInfoUseCase()) {
                is Result.Error -> return frameworkInfoResult
                is Result.Success -> frameworkInfoResult.data
            }
            // Debug is the inverse of releaseMode, so a release build sends false. The nonce is
            // the current device timestamp, giving each built set a fresh value. Crypt is always
            // sent as the fixed value "no_encrypt", and rid carries the click id.
            val baseParams = BaseParams(
                apiKey = request.apiKey,
                adId = advertisingInfo.id,
                surveyFormat = request.surveyFormat,
                surveyId = request.surveyId,
                requestUUID = request.requestUUID,
                version = frameworkInfo.sdkVersion,
                debug = !request.releaseMode,
                nonce = deviceSpecsRepository.getCurrentTimestamp(),
                rid = request.clickId,
                crypt = "no_encrypt",
                optout = advertisingInfo.optOut
            )
            Result.Success(baseParams)
        }
    }

}
